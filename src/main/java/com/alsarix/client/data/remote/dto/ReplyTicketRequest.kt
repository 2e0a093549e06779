/*
 * Request body carrying the text of one ticket reply.
 */
package com.alsarix.client.data.remote.dto

data class ReplyTicketRequest(val message: String)
