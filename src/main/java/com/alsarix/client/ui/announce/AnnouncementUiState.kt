package com.alsarix.client.ui.announce

import com.alsarix.client.data.model.Announcement

data class AnnouncementUiState(
    val announcement: Announcement? = null,
    val unread: Boolean = false,      // announcement not yet seen
    val isOpen: Boolean = false,      // announcement dialog visible
)
