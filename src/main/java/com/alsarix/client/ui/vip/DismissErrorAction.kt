package com.alsarix.client.ui.vip

/** Dismisses the current error. */
internal class DismissErrorAction(private val vm: VipViewModel) : () -> Unit {
    /**
     * Usable wherever a () -> Unit callback is expected, and each call dismisses the error.
     */
    override fun invoke() = vm.dismissError()
}
