/*
 * Snaps stakes and multipliers onto grid steps within bounds, and computes capped integer payouts.
 */
package com.alsarix.client.data.model

import kotlin.math.roundToInt

data class CrashGrid(
    val stakeStep: Int = 10,
    val multiplierStep: Double = 0.1,
    val minMultiplier: Double = 1.1,
    val maxMultiplier: Double = 1000.0,
) {
    /**
     * Integer division floors first, so 37 becomes 30, then the result is clamped to the limits.
     */
    fun snapStake(value: Int, limits: CrashLimits): Int =
        (value / stakeStep * stakeStep).coerceIn(limits.min, limits.max)

    fun snapMultiplier(value: Double): Double =
        ((value * 10).roundToInt() / 10.0).coerceIn(minMultiplier, maxMultiplier)

    /** min(stake × round(m×10) / 10, maxWin), floored. */
    fun payout(stake: Int, multiplier: Double, maxWin: Int): Int {
        val step10 = (multiplier * 10).roundToInt()
        // Long math avoids overflow: stake 100 at 2.34 gives step10 23 and a payout of 230.
        return stake.toLong().times(step10).div(10L).coerceAtMost(maxWin.toLong()).toInt()
    }
}
