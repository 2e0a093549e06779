package com.alsarix.client.data.remote.dto

/** The player's level, streak and per-game records. */
data class GameProfileDto(
    val level: Int = 1,
    val maxLevel: Int = 100,
    val xpInLevel: Int = 0,
    val xpForLevel: Int = 0,
    val totalXp: Int = 0,
    val gamesToNextLevel: Int = 0,
    val nextFrameLevel: Int? = null,
    val streak: Int = 0,
    val longestStreak: Int = 0,
    val doubleXpToday: Boolean = false,
    val freezes: Int = 0,
    val games: List<GameStatDto>? = null,
)
