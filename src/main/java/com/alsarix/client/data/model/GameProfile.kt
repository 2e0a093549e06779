/*
 * Holds a player's level, XP, streak and per-game stats, with derived level progress and a stat
 * lookup by game kind.
 */
package com.alsarix.client.data.model

data class GameProfile(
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
    val games: List<GameStat> = emptyList(),
) {
    /**
     * 30 of 120 XP gives 0.25; an xpForLevel of zero or less reads as full.
     */
    val progress: Float
        get() = if (xpForLevel <= 0) 1f else (xpInLevel.toFloat() / xpForLevel).coerceIn(0f, 1f)

    fun statFor(kind: GameKind): GameStat? = games.firstOrNull { it.kind == kind }
}
