/*
 * Function object that passes each entered payer name to the view model.
 */
package com.alsarix.client.ui.store

internal class PayerNameHandler(private val viewModel: StoreViewModel) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.onPayerName(name)
    }
}
