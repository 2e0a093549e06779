package com.alsarix.client.ui.games

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.data.model.GameKind
import com.alsarix.client.data.model.GameMatch
import com.alsarix.client.data.model.GameMode
import com.alsarix.client.data.model.GameTurn
import com.alsarix.client.data.model.MatchStatus
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * Drives a Ludo match: finds (or resumes) a room, reconciles itself with the server
 * snapshot on a short poll, runs the turn countdown, and plays the recent turns back in order.
 */
class GameViewModel(
    application: Application,
    private val account: AccountRepository,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(GameUiState())
    val ui: StateFlow<GameUiState> = _ui.asStateFlow()

    private var poller: Job? = null
    private var ticker: Job? = null
    private var replay: Job? = null

    /** Id of the match last folded into the board. */
    private var seenMatch: String? = null

    fun setMode(mode: GameMode) = _ui.update { it.copy(mode = mode) }
    fun setSeatCount(count: Int) = _ui.update { it.copy(seatCount = count) }
    fun dismissError() = _ui.update { it.copy(error = null) }
    fun dismissPrizes() = _ui.update { it.copy(showPrizes = false) }

    fun toggleStickerTray() = _ui.update { it.copy(stickerTrayOpen = !it.stickerTrayOpen) }
    fun closeStickerTray() = _ui.update { it.copy(stickerTrayOpen = false) }

    fun sendSticker(emoji: String) {
        val id = _ui.value.match?.id ?: return
        // The tray closes at once, without waiting for the send to finish.
        _ui.update { it.copy(stickerTrayOpen = false) }
        viewModelScope.launch { account.sendSticker(id, emoji) }
    }

    // ---- entry ----------------------------------------------------------------------

    /** Find a seat (or resume one) and start watching the room. */
    fun start() {
        val state = _ui.value
        // isBusy blocks a second join. Mode and seat count are the ones read before the flag is
        // set.
        if (state.isBusy) return
        _ui.update { it.copy(isBusy = true, error = null) }

        viewModelScope.launch {
            account.joinGame(GameKind.LUDO, state.mode, state.seatCount)
                .onSuccess { adopt(it, openPrizes = true) }
                .onFailure { fail(it) }
        }
    }

    // ---- play ----------------------------------------------------------------------

    fun roll() {
        val state = _ui.value
        val id = state.match?.id ?: return
        if (!state.canRoll) return
        // throwing stays true until adopt or fail resets it, so play() ignores taps while the
        // roll is in flight.
        _ui.update { it.copy(isBusy = true, throwing = true) }
        viewModelScope.launch {
            account.rollDice(id).onSuccess(::adopt).onFailure(::fail)
        }
    }

    fun play(piece: Int) {
        val state = _ui.value
        val id = state.match?.id ?: return
        // Only pieces in movable are accepted. Taps are ignored while a request is out or a replay
        // is running.
        if (state.isBusy || state.replaying || piece !in state.movable) return
        _ui.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            account.playPiece(id, piece).onSuccess(::adopt).onFailure(::fail)
        }
    }

    /** Leaves the room; the current match, if any, is forfeited. */
    fun leave() {
        val id = _ui.value.match?.id
        reset()
        // The id is read before reset(), because reset() clears the match.
        if (id != null) viewModelScope.launch { account.forfeitGame(id) }
    }

    fun backToLobby() = reset()

    // ---- match state ----------------------------------------------------------------

    /** Fold a server view into the screen. */
    private fun adopt(match: GameMatch, openPrizes: Boolean = false) {
        // After reset() clears seenMatch, the first snapshot of any match also counts as a return,
        // so a fresh join settles to its last turn instead of replaying the room's history.
        val isReturn = seenMatch != match.id
        if (isReturn) seenMatch = match.id

        // A match we walk back into has moves behind it that happened with nobody
        // watching. Showing those would make a resumed game look alive; settle it quietly
        // to where it stands instead.
        val settleAt = if (isReturn) match.recent.lastOrNull()?.seq ?: 0 else null

        _ui.update { state ->
            val head = match.recent.firstOrNull()?.seq
            val played = when {
                // Example: playedSeq 4, recent seqs 8..12. Head 8 is greater than 5, so played
                // becomes 7 and turns 8..12 still animate. If head were 5, played would stay 4.
                settleAt != null -> settleAt
                // The window slid past moves we never saw. Settle straight to where this
                // replay starts rather than jumping out to where the game has got to —
                // the board would otherwise teleport over play nobody watched.
                head != null && head > state.playedSeq + 1 -> head - 1
                else -> state.playedSeq
            }
            state.copy(
                match = match,
                phase = phaseFor(match, played),
                playedSeq = played,
                secondsLeft = secondsFrom(match),
                showPrizes = state.showPrizes || (openPrizes && match.status != MatchStatus.WAITING),
                isBusy = false,
                throwing = false,
            )
        }

        // startLoops does nothing for a loop that is already running. Polling keeps going while
        // turns of a finished match are still unplayed, because phaseFor reports PLAYING until
        // they land.
        if (_ui.value.phase == GamePhase.FINISHED) stopLoops() else startLoops()
        startReplay()
    }

    private fun phaseFor(match: GameMatch, playedSeq: Int): GamePhase = when {
        match.status == MatchStatus.WAITING -> GamePhase.WAITING
        !match.over -> GamePhase.PLAYING
        // The game is over, but not yet as far as the board is concerned: the winning
        // move has not been played back yet, and the player should watch it land.
        match.recent.any { it.seq > playedSeq } -> GamePhase.PLAYING
        else -> GamePhase.FINISHED
    }

    // ---- replay ----------------------------------------------------------------------

    private fun startReplay() {
        // Only one replay coroutine runs at a time. Later adopts reach it through the state it
        // re-reads on each pass.
        if (replay?.isActive == true) return
        replay = viewModelScope.launch {
            while (true) {
                // Re-read every pass: a poll may have appended new turns while we slept.
                val state = _ui.value
                val turn = state.pending.firstOrNull()
                if (turn == null) {
                    // The queue is empty, so the phase is recomputed. This is where a finished
                    // match finally turns FINISHED once its last move has been shown.
                    _ui.update {
                        val m = it.match
                        if (m == null) it.copy(moving = null)
                        else it.copy(phase = phaseFor(m, it.playedSeq), moving = null)
                    }
                    if (_ui.value.phase == GamePhase.FINISHED) stopLoops()
                    return@launch
                }

                // Playback pace depends on how many turns are still queued.
                val tempo = LudoPlayback.tempo(state.pending.size)

                // A pass carries no movement — hold it for a short pause, then settle it.
                if (turn.isPass) {
                    delay(tempo.pause)
                    consume(turn)
                    continue
                }

                // Let the player read the opponent's move before the board moves again.
                if (state.match?.mySeat != turn.seat) delay(min(420L, tempo.pause))

                val points = LudoPlayback.walk(turn)
                for ((i, point) in points.withIndex()) {
                    _ui.update {
                        it.copy(
                            moving = MovingPiece(
                                seat = turn.seat,
                                index = turn.piece,
                                turnSeq = turn.seq,
                                step = i,
                                row = point.first,
                                col = point.second,
                                hopMillis = tempo.hop,
                            ),
                        )
                    }
                    delay(tempo.hop)
                }

                // Landed: record the turn as played before the capture pause. The highest
                // sequence wins — a stale write must never rewind the screen.
                _ui.update {
                    // Captures stay on screen through the dissolve pause and are cleared only
                    // after it.
                    it.copy(playedSeq = max(it.playedSeq, turn.seq), moving = null, dissolving = turn.captures)
                }
                if (turn.captures.isNotEmpty()) {
                    delay(tempo.dissolve)
                    _ui.update { it.copy(dissolving = emptyList()) }
                }
            }
        }
    }

    /** Marks a turn as played without animating it. */
    private fun consume(turn: GameTurn) {
        _ui.update { it.copy(playedSeq = max(it.playedSeq, turn.seq)) }
    }

    // ---- timing / polling -------------------------------------------------------------

    private fun secondsFrom(match: GameMatch): Int =
        match.turnExpiresAt?.let { ((it - System.currentTimeMillis()) / 1000).toInt().coerceIn(0, match.turnSeconds) } ?: 0

    private fun startLoops() {
        if (poller == null) {
            poller = viewModelScope.launch {
                while (true) {
                    delay(POLL_MS)
                    // With no match yet, the loop keeps waiting instead of exiting.
                    val id = _ui.value.match?.id ?: continue
                    // A poll is skipped while an action is in flight, so its snapshot cannot be
                    // folded in ahead of the action's own result.
                    if (_ui.value.isBusy) continue
                    account.gameMatch(id).onSuccess { if (!_ui.value.isBusy) adopt(it) }
                }
            }
        }
        if (ticker == null) {
            ticker = viewModelScope.launch {
                while (true) {
                    // Seconds are recomputed from the expiry time rather than counted down, so
                    // timing errors do not pile up. Example: 12,300 ms left shows 12, clamped to
                    // 0..turnSeconds.
                    delay(1_000)
                    _ui.update { state ->
                        state.match?.let { state.copy(secondsLeft = secondsFrom(it)) } ?: state
                    }
                }
            }
        }
    }

    private fun stopLoops() {
        poller?.cancel(); poller = null
        ticker?.cancel(); ticker = null
    }

    private fun reset() {
        stopLoops()
        replay?.cancel(); replay = null
        seenMatch = null
        // Only the lobby choices, mode and seat count, survive a reset.
        _ui.update { GameUiState(mode = it.mode, seatCount = it.seatCount) }
    }

    private fun fail(error: Throwable) {
        _ui.update {
            // Clearing both flags re-enables the controls after any failed call.
            it.copy(isBusy = false, throwing = false, error = error.userMessage(getApplication<Application>()))
        }
    }

    override fun onCleared() {
        stopLoops()
        // stopLoops leaves the replay running, so it is cancelled separately here.
        replay?.cancel()
        super.onCleared()
    }

    private companion object {
        /** Interval between match polls. */
        const val POLL_MS = 1_500L
    }
}
