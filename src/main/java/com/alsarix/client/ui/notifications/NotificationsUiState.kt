/*
 * Immutable snapshot of the notifications popup, published by NotificationsViewModel through its
 * StateFlow.
 */
package com.alsarix.client.ui.notifications

import com.alsarix.client.data.model.AppNotification

data class NotificationsUiState(
    val items: List<AppNotification> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val isOpen: Boolean = false,
)
