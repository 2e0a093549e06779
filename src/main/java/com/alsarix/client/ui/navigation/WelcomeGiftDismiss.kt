/*
 * Turns the welcome gift view model's dismiss into a callback.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.runtime.Composable

@Composable
internal fun WelcomeGiftDismiss(
    viewModel: WelcomeGiftViewModel,
): () -> Unit = { viewModel.dismiss() }
