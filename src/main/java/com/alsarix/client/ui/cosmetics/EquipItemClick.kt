/*
 * Wraps one item as a no-argument callback that passes it to the view model's equip.
 */
package com.alsarix.client.ui.cosmetics

import com.alsarix.client.data.model.CosmeticItem

internal class EquipItemClick(
    private val vm: CosmeticsViewModel,
    private val item: CosmeticItem,
) : () -> Unit {
    override fun invoke() { vm.equip(item) }
}
