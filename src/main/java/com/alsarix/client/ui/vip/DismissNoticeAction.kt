package com.alsarix.client.ui.vip

/** Dismisses the current notice. */
internal class DismissNoticeAction(private val vm: VipViewModel) : () -> Unit {
    /**
     * Usable wherever a () -> Unit callback is expected, and each call dismisses the notice.
     */
    override fun invoke() = vm.dismissNotice()
}
