/*
 * Records a finished round's settings and outcome, without its path or balance.
 */
package com.alsarix.client.data.model

data class PlinkoRound(
    val id: String,
    val rows: Int,
    val risk: PlinkoRisk,
    val bet: Int,
    val payout: Int,
    val bucket: Int,
    val multiplier: Double,
)
