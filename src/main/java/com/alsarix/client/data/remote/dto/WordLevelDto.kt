/*
 * Immutable per-level value whose defaults are EASY, a budget of 5 and zeros.
 */
package com.alsarix.client.data.remote.dto

data class WordLevelDto(
    val level: String = "EASY",
    val budget: Int = 5,
    val fullXp: Int = 0,
    val words: Int = 0,
)
