/*
 * One leaderboard row: position, name, optional avatar and rank fields, a VIP flag and an integer
 * value.
 */
package com.alsarix.client.data.model

data class LeaderboardEntry(
    val position: Int = 0,
    val name: String = "",
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val rankLabel: String = "",
    val rankColor: String? = null,
    val rankKey: String? = null,
    val isVip: Boolean = false,
    val value: Int = 0,
)
