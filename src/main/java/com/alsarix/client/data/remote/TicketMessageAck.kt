package com.alsarix.client.data.remote

/** Acknowledgement of a ticket reply: the new message's id and time. */
data class TicketMessageAck(
    val id: String? = null,
    val createdAt: String? = null,
)
