/*
 * Describes a pending top-up; awaitingReceipt defaults to false, while every other field defaults
 * to null.
 */
package com.alsarix.client.data.remote.dto

data class PendingTopUpDto(
    val id: String? = null,
    val status: String? = null,
    val amountMinor: String? = null,
    val awaitingReceipt: Boolean = false,
    val expiresAt: String? = null,
    val createdAt: String? = null,
)
