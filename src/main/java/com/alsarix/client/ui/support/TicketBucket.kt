package com.alsarix.client.ui.support

/** Ticket-list filter: All / Open / Answered / Closed. */
enum class TicketBucket { ALL, OPEN, ANSWERED, CLOSED }
