/*
 * Function object that passes each entered tracking number to the view model.
 */
package com.alsarix.client.ui.store

internal class TrackingNumberHandler(private val viewModel: StoreViewModel) : (String) -> Unit {
    override fun invoke(number: String) {
        viewModel.onTrackingNumber(number)
    }
}
