/*
 * Ticket value whose messages default to an empty list and number and createdAt to null.
 */
package com.alsarix.client.data.model

data class SupportTicket(
    val id: String, val number: String? = null, val subject: String, val status: String,
    val createdAt: String? = null, val messages: List<SupportMessage> = emptyList(),
)
