/*
 * Checks WordUiState.canPlay against each blocking condition, changing one field at a time from a
 * playable state. Also checks WordConfig.quotaLeft at the daily limit and with no limit.
 */
package com.alsarix.client.ui.word

import com.alsarix.client.data.model.WordBoard
import com.alsarix.client.data.model.WordConfig
import com.alsarix.client.data.model.WordRound
import com.alsarix.client.data.model.WordLevel
import com.alsarix.client.data.model.WordRoundState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Letters and guesses go out only while the round runs, its clock has time and the word is open; the daily quota. */
class WordRulesTest {
    @Test fun playIsOpenOnlyWhileTheRoundTheClockAndTheWordAre() {
        // A playable baseline: an active round, a board that is neither over nor solved, 10
        // seconds left and not busy. Each false assertion below changes exactly one of these.
        val board = WordBoard(listOf("ک·اب"), setOf('ک', 'ا', 'ب'), setOf('ز'), 1, 6, over = false, solved = false, answer = null)
        val round = WordRound("r", WordLevel.EASY, WordRoundState.ACTIVE, 30, 5, 1, 0, 0, 600, board, null, null)
        val st = WordUiState(stage = WordStage.PLAY, round = round, secondsLeft = 10)
        assertTrue(st.canPlay)
        assertFalse(st.copy(secondsLeft = 0).canPlay)
        assertFalse(st.copy(busy = true).canPlay)
        assertFalse(st.copy(round = round.copy(board = board.copy(over = true))).canPlay)
        assertFalse(st.copy(round = round.copy(state = WordRoundState.EXPIRED)).canPlay)

        // With 50 of 50 words used there is no quota left. A dailyWords of 0 must count as no
        // limit, even while remainingToday is 0.
        val cfg = WordConfig(true, 5, 600, dailyWords = 50, usedToday = 50, remainingToday = 0, levels = emptyList(), activeRoundId = null)
        assertFalse(cfg.quotaLeft)
        assertTrue(cfg.copy(dailyWords = 0).quotaLeft)
    }
}
