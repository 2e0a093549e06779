package com.alsarix.client.ui.support

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.SupportTicket
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** See [SupportUiState] and the [send] / [open] / [sendReply] actions. */
class SupportViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(SupportUiState())
    val ui: StateFlow<SupportUiState> = _ui.asStateFlow()

    /**
     * Both loads run concurrently, and either may finish first.
     */
    init { refresh(); loadStore() }

    /** Fetches the store info once up front; on failure no store info is shown. */
    private fun loadStore() {
        viewModelScope.launch {
            account.storeInfo().onSuccess { s -> _ui.update { it.copy(store = s) } }
        }
    }

    /** (Re)loads the ticket list. */
    fun refresh() {
        // Set before launching so the loading state and cleared error are visible immediately.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.tickets()
                .onSuccess { list -> _ui.update { it.copy(tickets = list, isLoading = false) } }
                .onFailure { e ->
                    _ui.update { it.copy(isLoading = false, error = userMessage(e, getApplication())) }
                }
        }
    }

    /** Opens a ticket from the list. The given ticket is shown at once and replaced by the
     *  freshly fetched one when it arrives. */
    fun open(ticket: SupportTicket) {
        // Clears the reply so a draft from another thread is not carried over.
        _ui.update { it.copy(openTicket = ticket, reply = "") }
        viewModelScope.launch {
            // On failure, the ticket passed in stays shown and no error is set.
            account.ticket(ticket.id).onSuccess { full ->
                _ui.update { if (it.openTicket?.id == ticket.id) it.copy(openTicket = full) else it }
            }
        }
    }

    /** Switches the list filter. */
    fun selectBucket(bucket: TicketBucket) { _ui.update { it.copy(bucket = bucket) } }

    /** Returns from a ticket thread to the composer/list. */
    fun closeThread() { _ui.update { it.copy(openTicket = null, reply = "", error = null) } }

    /** Enters the new-ticket composer from the list. */
    fun startComposing() {
        _ui.update { it.copy(isComposing = true, subject = "", message = "", error = null) }
    }

    /** Backs out of the composer into the list. */
    fun cancelComposing() { _ui.update { it.copy(isComposing = false, error = null) } }

    fun onSubject(value: String) { _ui.update { it.copy(subject = value) } }
    fun onMessage(value: String) { _ui.update { it.copy(message = value) } }
    fun onReply(value: String) { _ui.update { it.copy(reply = value) } }

    /** Opens a new ticket and, on success, switches to it. */
    fun send() {
        // The subject and message are read from this snapshot, so edits made after the call are
        // not sent.
        val s = _ui.value
        // When the guard fails, nothing changes and no request is made.
        if (!s.canSendNew) return
        _ui.update { it.copy(isSending = true, error = null) }
        viewModelScope.launch {
            account.openTicket(s.subject, s.message)
                .onSuccess { ticket ->
                    _ui.update { it.copy(isSending = false, isComposing = false, openTicket = ticket) }
                    // Reloads the list so the new ticket appears in it. This also sets isLoading
                    // again and clears any error.
                    refresh()
                }
                .onFailure { e ->
                    _ui.update { it.copy(isSending = false, error = userMessage(e, getApplication())) }
                }
        }
    }

    /** Posts a reply to the open ticket, then re-fetches the thread to show it. */
    fun sendReply() {
        // The reply text comes from this snapshot. Typing during the request does not change what
        // is posted.
        val s = _ui.value
        val ticket = s.openTicket ?: return
        if (!s.canReply) return
        _ui.update { it.copy(isSending = true, error = null) }
        viewModelScope.launch {
            account.replyTicket(ticket.id, s.reply)
                .onSuccess {
                    _ui.update { it.copy(isSending = false, reply = "") }
                    // The draft is cleared before the re-fetch. If the re-fetch fails, the thread
                    // keeps the old ticket and no error is shown.
                    account.ticket(ticket.id).onSuccess { full ->
                        _ui.update { if (it.openTicket?.id == ticket.id) it.copy(openTicket = full) else it }
                    }
                }
                .onFailure { e ->
                    _ui.update { it.copy(isSending = false, error = userMessage(e, getApplication())) }
                }
        }
    }
}
