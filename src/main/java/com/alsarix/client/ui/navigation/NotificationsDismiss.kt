/*
 * Wraps the view model's dismiss call in a no-argument callback for event handlers.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.runtime.Composable
import com.alsarix.client.ui.notifications.NotificationsViewModel

@Composable
internal fun NotificationsDismiss(
    viewModel: NotificationsViewModel,
): () -> Unit = { viewModel.dismiss() }
