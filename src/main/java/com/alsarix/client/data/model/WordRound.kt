package com.alsarix.client.data.model

/**
 * Раунд игры в слова. [active] — раунд ещё идёт. [duelId] — если раунд
 * дуэльный.
 */
data class WordRound(
    val roundId: String,
    val level: WordLevel,
    val state: WordRoundState,
    val fullXp: Int,
    val roundWords: Int,
    val wordIndex: Int,
    val solved: Int,
    val failed: Int,
    val secondsLeft: Int,
    val board: WordBoard?,
    val xpAwarded: Int?,
    val duelId: String?,
) {
    /**
     * An unrecognised wire state decodes as ACTIVE via WordRoundState.from, so it reads as still
     * running.
     */
    val active: Boolean get() = state == WordRoundState.ACTIVE
    /** Доля [fullXp], пропорциональная числу решённых слов. */
    val xpSoFar: Int get() = if (roundWords <= 0) 0 else fullXp * solved / roundWords
}
