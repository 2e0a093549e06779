/*
 * Wraps the view model's loadPlans call as a no-argument function value.
 */
package com.alsarix.client.ui.store

internal class LoadPlansAction(private val viewModel: StoreViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadPlans()
    }
}
