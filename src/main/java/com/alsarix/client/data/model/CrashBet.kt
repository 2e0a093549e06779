package com.alsarix.client.data.model

/** A bet placed in a crash round. */
data class CrashBet(
    val betId: String,
    val stake: Int,
    val autoCashOut: Double?,
    val cashedAt: Double?,
    val manualAt: Double?,
    val payout: Int,
    val settled: Boolean,
) {
    /**
     * Out once either an automatic or a manual cash-out multiplier is recorded.
     */
    val out: Boolean get() = cashedAt != null || manualAt != null
}
