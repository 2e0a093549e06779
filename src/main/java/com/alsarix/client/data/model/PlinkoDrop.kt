/*
 * Holds the outcome of one ball drop, with its path and the balance after it.
 */
package com.alsarix.client.data.model

data class PlinkoDrop(
    val roundId: String,
    val rows: Int,
    val risk: PlinkoRisk,
    val bet: Int,
    val path: List<Boolean>,
    val bucket: Int,
    val multiplier: Double,
    val payout: Int,
    val balance: Int,
) {
    /**
     * Negative on a loss: bet 100 with payout 50 gives -50.
     */
    val profit: Int get() = payout - bet
}
