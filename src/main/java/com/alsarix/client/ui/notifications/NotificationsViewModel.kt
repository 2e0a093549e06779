/*
 * Holds the notifications popup state in one StateFlow and changes it as the user opens, refreshes
 * or marks items read. Each action first updates local state synchronously, then launches a
 * repository call in viewModelScope. Refresh replaces the items or sets an error from that call's
 * Result. The read actions change items before the server call and never use its outcome.
 */
package com.alsarix.client.ui.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotificationsViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(NotificationsUiState())
    val ui: StateFlow<NotificationsUiState> = _ui.asStateFlow()

    /** Открыть попап уведомлений: грузим свежий список с сервера. */
    fun open() {
        _ui.update { it.copy(isOpen = true) }
        // Every open reloads, so items from the previous load stay visible until the new list
        // arrives.
        refresh()
    }

    fun dismiss() {
        _ui.update { it.copy(isOpen = false) }
    }

    fun refresh() {
        // Clearing the error here hides an earlier failure message as soon as a retry starts.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.notifications().fold(
                onSuccess = { list -> _ui.update { it.copy(items = list, isLoading = false) } },
                onFailure = { e ->
                    _ui.update { it.copy(isLoading = false, error = e.userMessage(getApplication())) }
                },
            )
        }
    }

    fun markRead(id: String) {
        // Оптимистично помечаем локально, затем уведомляем сервер.
        _ui.update { s ->
            s.copy(items = s.items.map { if (it.id == id) it.copy(read = true) else it })
        }
        viewModelScope.launch { account.readNotification(id) }
    }

    fun markAllRead() {
        _ui.update { s -> s.copy(items = s.items.map { it.copy(read = true) }) }
        viewModelScope.launch { account.readAllNotifications() }
    }
}
