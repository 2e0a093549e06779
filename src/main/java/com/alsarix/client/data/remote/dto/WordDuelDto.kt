/*
 * Immutable value for one duel; round, opponent, finish time, winner and won are nullable and stay
 * null unless supplied.
 */
package com.alsarix.client.data.remote.dto

data class WordDuelDto(
    val duelId: String = "",
    val level: String = "EASY",
    val waiting: Boolean = true,
    val vsBot: Boolean = false,
    val round: WordRoundDto? = null,
    val opponent: WordOpponentDto? = null,
    val finishedAt: String? = null,
    val winnerId: String? = null,
    val won: Boolean? = null,
)
