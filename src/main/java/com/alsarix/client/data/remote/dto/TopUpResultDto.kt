package com.alsarix.client.data.remote.dto

// ---- Top-up ----

data class TopUpResultDto(
    val id: String? = null,
    val status: String? = null,
    val amountMinor: String? = null,
    val expiresAt: String? = null,
    val alreadyOpen: Boolean = false,
    val instructions: PaymentInstructionsDto? = null
)
