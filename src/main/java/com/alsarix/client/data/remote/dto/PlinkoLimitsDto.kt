/*
 * Holds min, max, dailyBalls and maxWin; the defaults give min 10, max 500.
 */
package com.alsarix.client.data.remote.dto

data class PlinkoLimitsDto(
    val min: Int = 10,
    val max: Int = 500,
    val dailyBalls: Int = 0,
    val maxWin: Int = 200_000,
)
