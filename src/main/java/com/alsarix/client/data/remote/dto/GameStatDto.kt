package com.alsarix.client.data.remote.dto

/** Stats per joc. */
data class GameStatDto(
    val kind: String? = null,
    val played: Int = 0,
    val wins: Int = 0,
    val losses: Int = 0,
    val rating: Int = 0,
    val bestStreak: Int = 0,
)
