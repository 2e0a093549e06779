/*
 * Holds one ticket message; omitted arguments default to null, except fromStaff, which defaults to
 * false.
 */
package com.alsarix.client.data.remote.dto

data class TicketMessageDto(
    val id: String? = null,
    val body: String? = null,
    val fromStaff: Boolean = false,
    val createdAt: String? = null
)
