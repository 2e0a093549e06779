/*
 * Binds one view model into a plain (String) -> Unit callback for tracking-number input.
 */
package com.alsarix.client.ui.wallet

/** Forwards tracking-number input to [WalletViewModel.onTrackingNumber]. */
class TrackingNumberAction(private val viewModel: WalletViewModel) : (String) -> Unit {
    override fun invoke(trackingNumber: String) = viewModel.onTrackingNumber(trackingNumber)
}
