/*
 * Wraps a PlinkoViewModel as a no-argument function whose every call runs its dismissError.
 */
package com.alsarix.client.ui.plinko

/** Function reference to [PlinkoViewModel.dismissError]. */
internal class DismissErrorRef(vm: PlinkoViewModel) : (() -> Unit) {
    private val vm = vm
    override fun invoke() = this.vm.dismissError()
}
