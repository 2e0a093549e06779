/*
 * Holds one immutable snapshot of the word-game screen: stage, loaded config, round and duel,
 * chosen level, countdown, and guess-dialog input and flags.
 */
package com.alsarix.client.ui.word

import com.alsarix.client.data.model.WordBoard
import com.alsarix.client.data.model.WordConfig
import com.alsarix.client.data.model.WordDuel
import com.alsarix.client.data.model.WordLevel
import com.alsarix.client.data.model.WordRound

data class WordUiState(
    val stage: WordStage = WordStage.LOADING,
    val config: WordConfig? = null,
    val round: WordRound? = null,
    val duel: WordDuel? = null,

    val level: WordLevel = WordLevel.MEDIUM,

    val secondsLeft: Int = 0,

    val busy: Boolean = false,
    val guessOpen: Boolean = false,
    val guessText: String = "",
    val guessRejected: Boolean = false,
    val error: String? = null,
) {
    /**
     * Null whenever no round is loaded.
     */
    val board: WordBoard? get() = round?.board

    /**
     * A null round or board yields false, since null equals neither true nor false.
     */
    val canPlay: Boolean
        get() = !busy &&
            round?.active == true &&
            board?.over == false &&
            secondsLeft > 0
}
