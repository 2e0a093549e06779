/*
 * Request body for a ticket: subject and message are required, orderId is optional.
 */
package com.alsarix.client.data.remote.dto

data class CreateTicketRequest(
    val subject: String,
    val message: String,
    val orderId: String? = null
)
