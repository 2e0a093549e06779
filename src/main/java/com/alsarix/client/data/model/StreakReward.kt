package com.alsarix.client.data.model

/** One stop on the streak ladder. */
data class StreakReward(
    val day: Int,
    val kind: StreakRewardKind,
    val amount: Int,
    val milestone: Boolean,
)
