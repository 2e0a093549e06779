package com.alsarix.client.ui.vip

/** Result of the last purchase. */
data class PurchaseOutcome(val wasExtension: Boolean)
