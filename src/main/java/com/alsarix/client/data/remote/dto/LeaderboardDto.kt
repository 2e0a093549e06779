/*
 * Holds a user total and three ranked entry lists, each nullable and defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class LeaderboardDto(
    val totalUsers: Int = 0,
    val topBuyers: List<LeaderboardEntryDto>? = null,
    val topPoints: List<LeaderboardEntryDto>? = null,
    val topReferrers: List<LeaderboardEntryDto>? = null
)
