package com.alsarix.client.data.model

/**
 * Per-game-type progression snapshot: W/L, rating, best streak.
 */
data class GameStat(
    val kind: GameKind,
    val played: Int,
    val wins: Int,
    val losses: Int,
    val rating: Int,
    val bestStreak: Int,
)
