/*
 * Holds a payment's id, status, expiry and minor-unit amount as nullable strings, plus optional
 * nested instructions.
 */
package com.alsarix.client.data.remote.dto

data class PaymentDto(
    val id: String? = null,
    val amountMinor: String? = null,
    val status: String? = null,
    val expiresAt: String? = null,
    val instructions: PaymentInstructionsDto? = null,
)
