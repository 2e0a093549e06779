package com.alsarix.client.ui.wallet

/** Forwards the overview's refresh action to [WalletViewModel.refresh]. */
class OverviewRefreshAction(private val viewModel: WalletViewModel) : () -> Unit {
    /**
     * Each invocation calls refresh once; nothing is debounced here.
     */
    override fun invoke() = viewModel.refresh()
}
