/*
 * Points balance, lifetime totals and redemption step rules, each with a constructor default.
 */
package com.alsarix.client.data.model

data class PointsSummary(
    val balance: Int = 0,
    val lifetimeEarned: Int = 0,
    val lifetimeSpent: Int = 0,
    val pointsPerStep: Int = 100,
    val tomanPerStep: Int = 1000,
    val minPoints: Int = 100,
    val redeemableMinor: Long = 0,
    val canRedeem: Boolean = false,
) {
    /**
     * Rounds the balance down to whole steps: balance 250 with step 100 gives 200, and a step of 0
     * throws.
     */
    val maxRedeemablePoints: Int
        get() = (balance / pointsPerStep) * pointsPerStep
}
