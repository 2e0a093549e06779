package com.alsarix.client.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.repository.AccountRepository
import com.alsarix.client.ui.announce.signature
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Unread badges of the scaffold: community messages and mentions, notifications (the bell) and an
 * unseen store announcement. Polled while the view model lives; a failed request keeps the last
 * value, and signed out there are no unread messages or notifications.
 */
class BadgeViewModel(
    private val account: AccountRepository,
    private val prefs: AppPreferences,
) : ViewModel() {

    private val _ui = MutableStateFlow(BadgeUiState())
    val ui: StateFlow<BadgeUiState> = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            while (true) {
                refresh()
                delay(POLL_MS)
            }
        }
    }

    private suspend fun refresh() {
        val signedIn = account.signedIn.first()
        val community = if (signedIn) account.communityUnread().getOrNull() else null
        val notifications = if (signedIn) account.notificationsUnreadCount().getOrNull() else 0
        val store = account.storeInfo().getOrNull()
        val seen = prefs.seenAnnouncement.first()
        _ui.update { s ->
            s.copy(
                unreadMessages = if (signedIn) community?.messages ?: s.unreadMessages else 0,
                unreadMentions = if (signedIn) community?.mentions ?: s.unreadMentions else 0,
                unreadNotifications = notifications ?: s.unreadNotifications,
                hasUnreadAnnouncement = store?.let { st -> st.announcement?.let { signature(it) != seen } ?: false }
                    ?: s.hasUnreadAnnouncement,
            )
        }
    }

    /** The community tab was opened: its dot clears until new messages come. */
    fun markCommunityRead() = _ui.update { it.copy(unreadMessages = 0, unreadMentions = 0) }

    /** The bell was opened: its count clears. */
    fun clearNotificationBadge() = _ui.update { it.copy(unreadNotifications = 0) }

    private companion object {
        const val POLL_MS = 60_000L
    }
}
