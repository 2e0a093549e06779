/*
 * One leaderboard row: rank, player identity fields, rounds played, profit and optional best
 * multiplier.
 */
package com.alsarix.client.data.remote.dto

data class CrashLeaderDto(
    val rank: Int = 0,
    val userId: String? = null,
    val name: String? = null,
    val avatarKey: String? = null,
    val rounds: Int = 0,
    val profit: Int = 0,
    val bestMultiplier: Double? = null,
)
