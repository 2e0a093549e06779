/*
 * Wraps markAllRead on the view model in a no-argument callback for event handlers.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.runtime.Composable
import com.alsarix.client.ui.notifications.NotificationsViewModel

@Composable
internal fun NotificationsMarkAllRead(
    viewModel: NotificationsViewModel,
): () -> Unit = { viewModel.markAllRead() }
