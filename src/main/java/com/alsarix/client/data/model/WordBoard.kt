/*
 * Holds one snapshot of a word round, deriving remaining lives and longest row length.
 */
package com.alsarix.client.data.model

/**
 * یک حالت از دست.
 */
data class WordBoard(
    val rows: List<String>,
    val found: Set<Char>,
    val missed: Set<Char>,
    val mistakes: Int,
    val budget: Int,
    val over: Boolean,
    val solved: Boolean,
    val answer: String?,
) {
    /**
     * Clamped at zero: budget 5 with 7 mistakes gives 0, not -2.
     */
    val livesLeft: Int get() = (budget - mistakes).coerceAtLeast(0)
    /**
     * Empty rows give 0.
     */
    val widest: Int get() = rows.maxOfOrNull { it.length } ?: 0
}
