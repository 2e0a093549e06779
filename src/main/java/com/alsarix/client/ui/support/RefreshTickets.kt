package com.alsarix.client.ui.support

/**
 * Refresh action handed to the ticket list; forwards to [SupportViewModel.refresh].
 */
internal class RefreshTickets(private val viewModel: SupportViewModel) : () -> Unit {
    /**
     * As a plain () -> Unit, it fits any callback of that type.
     */
    override fun invoke() = viewModel.refresh()
}
