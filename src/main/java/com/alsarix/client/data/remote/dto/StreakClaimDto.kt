/*
 * Carries the result of a streak claim; every field has a default, so an omitted dayInCycle
 * becomes 1 and an omitted reward becomes null.
 */
package com.alsarix.client.data.remote.dto

data class StreakClaimDto(
    val claimed: Boolean = false,
    val streak: Int = 0,
    val dayInCycle: Int = 1,
    val longestStreak: Int = 0,
    val reward: StreakRewardDto? = null,
    val freezesLeft: Int = 0,
)
