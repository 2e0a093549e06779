/*
 * Describes one streak reward; kind may be null, day and amount default to 0, and milestone
 * defaults to false.
 */
package com.alsarix.client.data.remote.dto

data class StreakRewardDto(
    val day: Int = 0,
    val kind: String? = null,
    val amount: Int = 0,
    val milestone: Boolean = false,
)
