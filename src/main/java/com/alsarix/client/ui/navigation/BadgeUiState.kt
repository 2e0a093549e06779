/*
 * Holds unread counts and an announcement flag, defaulting to zero and false.
 */
package com.alsarix.client.ui.navigation

data class BadgeUiState(
    val unreadMessages: Int = 0,
    val unreadMentions: Int = 0,
    val unreadNotifications: Int = 0,
    val hasUnreadAnnouncement: Boolean = false,
) {
    /**
     * Mentions and notifications don't count here.
     */
    val communityNeedsAttention: Boolean
        get() = unreadMessages > 0 || hasUnreadAnnouncement
}
