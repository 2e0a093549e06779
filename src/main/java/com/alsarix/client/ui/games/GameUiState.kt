package com.alsarix.client.ui.games

import com.alsarix.client.data.model.GameCapture
import com.alsarix.client.data.model.GameMatch
import com.alsarix.client.data.model.GameMode
import com.alsarix.client.data.model.GamePiece
import com.alsarix.client.data.model.GameTurn

/**
 * Everything the games screen renders. It mirrors what the server says, with
 * one addition on top: recent turns are played back one at a time so the
 * movement and the dice can be watched.
 *
 * @property playedSeq how far the playback has got: every recent turn stamped
 *           with a higher [GameTurn.seq] is decided there but not yet played here.
 *
 * @property moving the token currently moving between cells.
 *
 * @property dissolving captures currently being shown.
 *
 * @property throwing the dice spinning before the result arrives.
 */
data class GameUiState(
    val phase: GamePhase = GamePhase.LOBBY,
    val mode: GameMode = GameMode.ONLINE,
    val seatCount: Int = 4,

    val match: GameMatch? = null,
    val showPrizes: Boolean = false,

    val isBusy: Boolean = false,
    val error: String? = null,
    /** Seconds remaining. */
    val secondsLeft: Int = 0,

    /** Whether the sticker tray is open. */
    val stickerTrayOpen: Boolean = false,

    val playedSeq: Int = 0,
    val moving: MovingPiece? = null,
    val dissolving: List<GameCapture> = emptyList(),

    val throwing: Boolean = false,
) {
    /** What of the recent history has not been played here yet. */
    val pending: List<GameTurn>
        get() = match?.recent
            ?.filter { it.seq > playedSeq }
            ?: emptyList()

    /** True while turns are still being played back rather than the real board shown. */
    val replaying: Boolean get() = pending.isNotEmpty()

    /** The board to draw: the server's, wound back over the turns not yet played. */
    val board: List<GamePiece>
        get() = LudoPlayback.rewind(match?.pieces ?: emptyList(), pending)

    /** The turn whose dice is on the table right now. */
    private val shown: GameTurn? get() = pending.firstOrNull()

    /** The live dice state, used once the replay has caught up. */
    private val liveRoll: Int?
        get() = match?.takeIf { it.rollSeq != null }?.let { match.roll }

    /**
     * The die reads null while a throw is spinning, so no number shows before the result.
     * Otherwise the oldest unplayed turn's roll wins: with playedSeq 4 and recent turns 5 and 6,
     * turn 5's roll is shown until playback moves past it. If no turn is pending, or the shown
     * turn carries no roll, the live roll is used. The live roll is null whenever the match has no
     * rollSeq, even if a roll value is present.
     */
    val dieValue: Int?
        get() = if (throwing) null else shown?.roll ?: liveRoll

    /** Whose dice is shown. */
    val dieSeat: Int? get() = shown?.seat ?: match?.turnSeat

    /** Which throw is on the table. */
    val dieThrow: Int get() = shown?.seq ?: match?.rollSeq ?: 0

    /** Whether the shown turn is a pass. */
    val passing: Boolean get() = shown?.isPass ?: false

    /**
     * Do you get to throw? Only when it is your turn, no roll is pending,
     * nothing is being played back, and nothing is busy or being thrown.
     */
    val canRoll: Boolean
        get() = match?.myTurn == true && match.roll == null && !replaying && !isBusy && !throwing

    /** The pieces you may move this turn, once the replay has caught up. */
    val movable: Set<Int>
        get() = if (match?.myTurn == true && !replaying && !throwing) match.movablePieces
        else emptySet()
}
