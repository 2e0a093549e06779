/*
 * Summarises one order; its total and creation time are kept as strings, not numbers or dates.
 */
package com.alsarix.client.data.remote.dto

data class OrderDto(
    val id: String? = null,
    val orderNumber: String? = null,
    val status: String? = null,
    val totalMinor: String? = null,
    val createdAt: String? = null,
)
