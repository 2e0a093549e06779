package com.alsarix.client.data.model

/// Card-to-card transfer instructions for a payment.
data class PaymentInstructions(
    val paymentId: String,
    val orderNumber: String,
    val amountMinor: Long,
    val bankName: String? = null,
    val cardNumber: String? = null,
    val cardHolder: String? = null,
    val sheba: String? = null,
    val expiresAt: String? = null,
)
