package com.alsarix.client.ui.word

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.WordDuel
import com.alsarix.client.data.model.WordLevel
import com.alsarix.client.data.model.WordRound
import com.alsarix.client.data.model.WordRoundState
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the word game: rules → level pick → live round. The server decides
 * how rounds end; this ViewModel mirrors it, only running a local countdown
 * between server syncs.
 */
class WordViewModel(app: Application, private val repo: AccountRepository) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(WordUiState())
    val state: StateFlow<WordUiState> = _state.asStateFlow()

    private var ticker: Job? = null
    private var duelPoll: Job? = null

    init { load() }

    override fun onCleared() {
        ticker?.cancel(); duelPoll?.cancel()
        super.onCleared()
    }

    /** Load config + any active round. Returns to the rules screen when the
     * player has no run in progress. */
    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(stage = WordStage.LOADING, error = null) }
            repo.wordConfig().onSuccess { cfg ->
                if (cfg.activeRoundId == null) {
                    _state.update { it.copy(stage = WordStage.RULES, config = cfg) }
                } else {
                    repo.wordRound().onSuccess { round -> adopt(round, firstTime = false) }
                        .onFailure { _state.update { it.copy(stage = WordStage.RULES, config = cfg) } }
                    // The config is set on both branches, because adopt and the failure path only
                    // set the stage.
                    _state.update { it.copy(config = cfg) }
                }
            }.onFailure { e -> _state.update { it.copy(stage = WordStage.RULES, error = e.message()) } }
        }
    }

    fun acceptRules() = _state.update { it.copy(stage = WordStage.PICK) }

    fun chooseLevel(level: WordLevel) = _state.update { it.copy(level = level) }

    fun start() {
        val level = _state.value.level
        run({ repo.wordStart(level) }) { round -> adopt(round, firstTime = true) }
    }

    fun pick(letter: Char) {
        // Taps are dropped while the round can't be played.
        if (!_state.value.canPlay) return
        run({ repo.wordPick(letter) }) { round -> adopt(round, firstTime = false) }
    }

    fun openGuess() = _state.update { it.copy(guessOpen = true, guessText = "", guessRejected = false) }
    fun closeGuess() = _state.update { it.copy(guessOpen = false, guessText = "") }
    fun onGuessText(value: String) = _state.update { it.copy(guessText = value, guessRejected = false) }

    fun submitGuess() {
        val word = _state.value.guessText.trim()
        if (word.isEmpty() || !_state.value.canPlay) return
        run({ repo.wordGuess(word) }) { round ->
            // Solved closes the sheet; a wrong guess keeps it open for another go.
            val solved = round.board?.solved == true
            // This runs before adopt, so a wrong guess that ends the board still closes the sheet.
            _state.update { it.copy(guessOpen = !solved, guessText = if (solved) "" else it.guessText, guessRejected = !solved) }
            adopt(round, firstTime = false)
        }
    }

    fun next() = run({ repo.wordNext() }) { round -> adopt(round, firstTime = false) }

    fun abandon() = run({ repo.wordAbandon() }) { round -> adopt(round, firstTime = false) }

    /** Back to the level picker, refreshing the config in the background. */
    fun backToLobby() {
        // Both jobs are stopped first, so no tick or poll runs on after the round and duel are
        // cleared.
        ticker?.cancel(); duelPoll?.cancel()
        _state.update { it.copy(stage = WordStage.PICK, round = null, duel = null) }
        viewModelScope.launch { repo.wordConfig().onSuccess { cfg -> _state.update { it.copy(config = cfg) } } }
    }

    /** Joins the public duel queue for the chosen level, then follows the duel. */
    fun queueDuel() {
        val level = _state.value.level
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            repo.wordQueueDuel(level).onSuccess { duel -> adoptDuel(duel) }
                .onFailure { e -> _state.update { it.copy(error = e.message()) } }
            _state.update { it.copy(busy = false) }
        }
    }

    private fun adoptDuel(duel: WordDuel) {
        _state.update {
            it.copy(
                stage = if (duel.waiting) WordStage.WAITING else WordStage.PLAY,
                duel = duel,
                round = duel.round ?: it.round,
                secondsLeft = duel.round?.secondsLeft ?: it.secondsLeft,
            )
        }
        if (duel.round?.active == true) startTicker()
        startDuelPoll(duel.duelId)
    }

    /** Poll the duel until it finishes (or the screen / VM goes away). */
    private fun startDuelPoll(duelId: String) {
        // Only one poll loop runs, for the latest duel id.
        duelPoll?.cancel()
        duelPoll = viewModelScope.launch {
            while (isActive) {
                // A failed request is ignored and retried on the next two-second pass.
                delay(2000)
                repo.wordDuel(duelId).onSuccess { duel ->
                    _state.update {
                        it.copy(
                            duel = duel,
                            // Keep the local round (live countdown) — only adopt
                            // the server copy while waiting for the match.
                            round = if (it.stage == WordStage.WAITING) duel.round ?: it.round else it.round,
                            secondsLeft = if (it.stage == WordStage.WAITING) duel.round?.secondsLeft ?: it.secondsLeft else it.secondsLeft,
                            stage = when {
                                // A server-side wait always wins; once the match leaves waiting,
                                // the screen moves to play and is then left alone.
                                duel.waiting -> WordStage.WAITING
                                it.stage == WordStage.WAITING -> WordStage.PLAY
                                else -> it.stage
                            },
                        )
                    }
                    // A finished duel ends the poll loop; otherwise it keeps running until
                    // cancelled.
                    if (duel.finished) {
                        _state.update { it.copy(stage = WordStage.RESULT) }
                        return@launch
                    }
                    // Starts the countdown once the match begins; repeat calls do nothing while it
                    // runs.
                    if (!duel.waiting && _state.value.stage == WordStage.PLAY) startTicker()
                }
            }
        }
    }

    private fun startTicker() {
        // Only one countdown may run at a time; callers can ask freely because a live ticker makes
        // this a no-op.
        if (ticker?.isActive == true) return
        ticker = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                val secondsLeft = _state.value.secondsLeft
                // At zero the local clock stops and the server's round decides what comes next.
                if (secondsLeft <= 0) {
                    // Clock hit zero: ask the server whether the round is over.
                    repo.wordRound().onSuccess { adopt(it, firstTime = false) }
                    continue
                }
                _state.update { it.copy(secondsLeft = secondsLeft - 1) }
            }
        }
    }

    /**
     * Server state wins: the stage, level and clock are all overwritten from the round, and any
     * settled round stops the ticker. A duel's poll runs on until the duel finishes.
     */
    private fun adopt(round: WordRound, firstTime: Boolean) {
        val settled = round.state != WordRoundState.ACTIVE
        _state.update {
            it.copy(
                stage = if (settled) WordStage.RESULT else WordStage.PLAY,
                round = round,
                level = round.level,
                secondsLeft = round.secondsLeft,
                // A finished board closes the guess sheet.
                guessOpen = if (round.board?.over == true) false else it.guessOpen,
            )
        }
        if (settled) {
            ticker?.cancel()
        } else if (firstTime || ticker?.isActive != true) startTicker()
    }

    /**
     * Clears any old error and marks busy for the call; busy is reset whether the call succeeds or
     * fails.
     */
    private fun run(call: suspend () -> Result<WordRound>, then: (WordRound) -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            call().onSuccess(then).onFailure { e -> _state.update { it.copy(error = e.message()) } }
            _state.update { it.copy(busy = false) }
        }
    }

    fun clearError() = _state.update { it.copy(error = null) }

    /**
     * An ApiException's message comes first; a missing message becomes an empty string.
     */
    private fun Throwable.message(): String = (this as? ApiException)?.message ?: message.orEmpty()
}
