/*
 * Holds streak counts, freezes, a pending reward and the reward road; defaults start a fresh
 * streak on cycle day one.
 */
package com.alsarix.client.data.model

data class StreakState(
    val streak: Int = 0,
    val longestStreak: Int = 0,
    val dayInCycle: Int = 1,
    val claimedToday: Boolean = false,
    val freezes: Int = 0,
    val pendingStreak: Int = 0,
    val pendingReward: StreakReward? = null,
    val road: List<StreakReward> = emptyList(),
)
