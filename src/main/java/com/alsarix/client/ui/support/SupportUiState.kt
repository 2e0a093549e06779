/*
 * Holds the support screen's state: the loaded tickets, the chosen bucket filter, an open ticket
 * with its reply draft, the new-ticket draft, and send progress. visibleTickets and countOf apply
 * the same status rules to each bucket.
 */
package com.alsarix.client.ui.support

import com.alsarix.client.data.model.StoreInfo
import com.alsarix.client.data.model.SupportTicket

data class SupportUiState(
    val tickets: List<SupportTicket> = emptyList(),
    val bucket: TicketBucket = TicketBucket.ALL,
    val store: StoreInfo? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    /** The ticket shown in detail; null when none is open. */
    val openTicket: SupportTicket? = null,
    val reply: String = "",
    val isComposing: Boolean = false,
    val subject: String = "",
    val message: String = "",
    val isSending: Boolean = false,
) {
    /**
     * Whitespace-only text counts as blank, and both send flags turn false while isSending is
     * true.
     */
    val canSendNew: Boolean get() = !isSending && subject.isNotBlank() && message.isNotBlank()
    val canReply: Boolean get() = !isSending && reply.isNotBlank()

    /**
     * Filters again on every read. A ticket whose status is not in OPEN_STATUSES, not
     * "PENDING_USER" and not in CLOSED_STATUSES appears only under ALL.
     */
    val visibleTickets: List<SupportTicket>
        get() = when (bucket) {
            TicketBucket.ALL -> tickets
            TicketBucket.OPEN -> tickets.filter { it.status in OPEN_STATUSES }
            TicketBucket.ANSWERED -> tickets.filter { it.status == "PENDING_USER" }
            TicketBucket.CLOSED -> tickets.filter { it.status in CLOSED_STATUSES }
        }

    /**
     * Its rules must match visibleTickets so that a bucket's count equals its list size.
     */
    fun countOf(bucket: TicketBucket): Int = when (bucket) {
        TicketBucket.ALL -> tickets.size
        TicketBucket.OPEN -> tickets.count { it.status in OPEN_STATUSES }
        TicketBucket.ANSWERED -> tickets.count { it.status == "PENDING_USER" }
        TicketBucket.CLOSED -> tickets.count { it.status in CLOSED_STATUSES }
    }
}
