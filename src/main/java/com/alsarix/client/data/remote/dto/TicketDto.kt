/*
 * Describes a ticket whose identifiers, status and timestamps are all nullable strings, with an
 * optional list of TicketMessageDto messages that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class TicketDto(
    val id: String? = null,
    val ticketNumber: String? = null,
    val subject: String? = null,
    val status: String? = null,
    val createdAt: String? = null,
    val lastMessageAt: String? = null,
    val messages: List<TicketMessageDto>? = null,
)
