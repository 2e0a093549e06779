/*
 * One bet by betId: stake, optional auto, cashed and manual points, payout, and a settled flag.
 */
package com.alsarix.client.data.remote.dto

data class CrashMineDto(
    val betId: String? = null,
    val stake: Int = 0,
    val autoCashOut: Double? = null,
    val cashedAt: Double? = null,
    val manualAt: Double? = null,
    val payout: Int = 0,
    val settled: Boolean = false,
)
