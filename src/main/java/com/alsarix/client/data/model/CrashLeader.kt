package com.alsarix.client.data.model

/** Leaderboard row. */
data class CrashLeader(
    val rank: Int,
    val userId: String,
    val name: String?,
    val avatarKey: String?,
    val rounds: Int,
    val profit: Int,
    val bestMultiplier: Double?,
)
