/*
 * Holds the current streak state, including a pending streak with an optional pending reward and
 * an optional road, a list of StreakRewardDto entries that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class StreakStateDto(
    val streak: Int = 0,
    val longestStreak: Int = 0,
    val dayInCycle: Int = 1,
    val claimedToday: Boolean = false,
    val freezes: Int = 0,
    val pendingStreak: Int = 0,
    val pendingReward: StreakRewardDto? = null,
    val road: List<StreakRewardDto>? = null,
)
