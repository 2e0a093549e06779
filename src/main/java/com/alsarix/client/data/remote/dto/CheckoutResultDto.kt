/*
 * Checkout result in which every field defaults to null or false, so a partial response still
 * constructs; the total is held as a String.
 */
package com.alsarix.client.data.remote.dto

data class CheckoutResultDto(
    val orderId: String? = null,
    val orderNumber: String? = null,
    val status: String? = null,
    val totalMinor: String? = null,
    val currency: String? = null,
    val expiresAt: String? = null,
    val paidFromCredit: Boolean = false,
    val payment: PaymentDto? = null,
)
