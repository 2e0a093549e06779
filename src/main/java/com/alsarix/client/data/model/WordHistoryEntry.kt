/*
 * Holds one finished word round's level, solved and failed counts, awarded XP and duel flag.
 */
package com.alsarix.client.data.model

data class WordHistoryEntry(
    val id: String,
    val level: WordLevel,
    val solved: Int,
    val failed: Int,
    val xpAwarded: Int,
    val wasDuel: Boolean,
)
