/*
 * Carries one word round's state as plain values, and every field has a default, so an omitted
 * field gives, for example, level EASY, state ACTIVE, budget 5 and 10 round words.
 */
package com.alsarix.client.data.remote.dto

data class WordRoundDto(
    val roundId: String = "",
    val level: String = "EASY",
    val state: String = "ACTIVE",
    val budget: Int = 5,
    val fullXp: Int = 0,
    val roundWords: Int = 10,
    val wordIndex: Int = 1,
    val solved: Int = 0,
    val failed: Int = 0,
    val mistakes: Int = 0,
    val endsAt: String? = null,
    val secondsLeft: Int = 0,
    val reveal: String? = null,
    val shape: List<Int>? = null,
    val found: String = "",
    val missed: String = "",
    val boardOver: Boolean = false,
    val boardSolved: Boolean = false,
    val answer: String? = null,
    val xpAwarded: Int? = null,
    val duelId: String? = null,
)
