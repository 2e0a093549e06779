/*
 * Immutable value for one history entry; level and state are plain strings defaulting to EASY and
 * FINISHED, and the counts default to zero.
 */
package com.alsarix.client.data.remote.dto

data class WordHistoryDto(
    val id: String = "",
    val level: String = "EASY",
    val state: String = "FINISHED",
    val solved: Int = 0,
    val failed: Int = 0,
    val xpAwarded: Int = 0,
    val startedAt: String? = null,
    val finishedAt: String? = null,
    val duelId: String? = null,
)
