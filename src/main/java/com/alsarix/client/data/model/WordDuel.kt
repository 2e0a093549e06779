package com.alsarix.client.data.model

/**
 * یک مسابقه.
 */
data class WordDuel(
    val duelId: String,
    val level: WordLevel,
    /** هنوز حریفی نیامده. */
    val waiting: Boolean,
    /** حریف ربات است. */
    val vsBot: Boolean,
    /** دست جاری. */
    val round: WordRound?,
    val opponent: WordOpponent?,
    val won: Boolean?,
    val finished: Boolean,
)
