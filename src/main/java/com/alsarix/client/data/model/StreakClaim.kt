/*
 * Carries streak counts, optional reward and freezes left after a claim.
 */
package com.alsarix.client.data.model

data class StreakClaim(
    val claimed: Boolean,
    val streak: Int,
    val dayInCycle: Int,
    val longestStreak: Int,
    val reward: StreakReward?,
    val freezesLeft: Int,
)
