/*
 * Betting bounds, daily ball count and win cap, with defaults when not supplied.
 */
package com.alsarix.client.data.model

data class PlinkoLimits(
    val min: Int = 10,
    val max: Int = 500,
    val dailyBalls: Int = 0,
    val maxWin: Int = 200_000,
)
