package com.alsarix.client.ui.announce

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.model.Announcement
import com.alsarix.client.data.repository.AccountRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Global announcement center. The announcement comes from the store info and is tracked by a
 * content signature, so it counts as unread only until that exact content has been seen.
 */
class AnnouncementViewModel(
    private val account: AccountRepository,
    private val prefs: AppPreferences,
) : ViewModel() {

    private val _ui = MutableStateFlow(AnnouncementUiState())
    val ui: StateFlow<AnnouncementUiState> = _ui.asStateFlow()

    init { refresh() }

    /**
     * Fetch the current announcement and mark it unread if its signature differs from the last
     * seen one. A failed fetch leaves the state untouched.
     */
    fun refresh() {
        viewModelScope.launch {
            val info = account.storeInfo().getOrNull() ?: return@launch
            val ann = info.announcement
            val seen = prefs.seenAnnouncement.first()
            _ui.update {
                it.copy(
                    announcement = ann,
                    unread = ann != null && signature(ann) != seen,
                )
            }
        }
    }

    /** Open the dialog and mark it read by persisting its signature. */
    fun open() { _ui.update { it.copy(isOpen = true) }; markSeen() }

    fun markSeen() {
        val ann = _ui.value.announcement ?: return
        if (!_ui.value.unread) return
        _ui.update { it.copy(unread = false) }
        viewModelScope.launch { prefs.setSeenAnnouncement(signature(ann)) }
    }

    fun dismiss() { _ui.update { it.copy(isOpen = false) } }
}

/** Content signature — change the title/body and it's a new announcement. */
internal fun signature(a: Announcement): String = "${a.title}|${a.body}"
