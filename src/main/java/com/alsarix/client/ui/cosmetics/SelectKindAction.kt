/*
 * Tab click handler that tells the view model which kind was chosen.
 */
package com.alsarix.client.ui.cosmetics

internal class SelectKindAction(
    private val vm: CosmeticsViewModel,
    private val kind: String,
) : () -> Unit {
    override fun invoke() {
        vm.selectKind(kind)
    }
}
