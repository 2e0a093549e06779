package com.alsarix.client.data.model

/// A top-up awaiting payment, possibly still awaiting the user's
/// receipt.
data class PendingTopUp(
    val id: String,
    val amountMinor: Long,
    val awaitingReceipt: Boolean,
    val expiresAt: String? = null,
)
