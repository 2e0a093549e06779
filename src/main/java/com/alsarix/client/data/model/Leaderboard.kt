/*
 * Holds a user count and three ranked entry lists, each empty by default.
 */
package com.alsarix.client.data.model

data class Leaderboard(
    val totalUsers: Int = 0,
    val topBuyers: List<LeaderboardEntry> = emptyList(),
    val topPoints: List<LeaderboardEntry> = emptyList(),
    val topReferrers: List<LeaderboardEntry> = emptyList(),
)
