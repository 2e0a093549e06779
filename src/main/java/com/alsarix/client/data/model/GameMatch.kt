package com.alsarix.client.data.model

/**
 * Everything the game board needs to render one match.
 */
data class GameMatch(
    val id: String,
    val kind: GameKind,
    val mode: GameMode,
    val status: MatchStatus,
    val seatCount: Int,
    /** My seat, or null when I have none. */
    val mySeat: Int?,
    /** Whose turn it is, or null. */
    val turnSeat: Int?,
    val turnSeconds: Int,
    /** Epoch ms the current turn times out, for the countdown. */
    val turnExpiresAt: Long?,
    /** Last die roll, or null. */
    val roll: Int?,
    /** Sequence number of the roll. */
    val rollSeq: Int?,
    /** When my turn with a roll, the pieces I can move. */
    val moves: List<GameMove>,
    /** Every piece on the board. */
    val pieces: List<GamePiece>,
    /** Pieces home per seat. */
    val finished: List<Int>,
    val players: List<GameSeat>,
    /** Recent moves. */
    val recent: List<GameTurn> = emptyList(),
    /** Stickers. */
    val stickers: List<GameSticker> = emptyList(),
) {
    /** Is it my turn to act? */
    val myTurn: Boolean get() = mySeat != null && mySeat == turnSeat && status == MatchStatus.ACTIVE

    /**
     * Both FINISHED and ABANDONED end a match; any other status counts as still live.
     */
    val over: Boolean get() = status == MatchStatus.FINISHED || status == MatchStatus.ABANDONED

    /** My roll is on the table and a move must be picked. */
    val awaitingPick: Boolean get() = myTurn && roll != null && moves.isNotEmpty()

    /**
     * Null when no player holds that seat; if two entries share a seat, the first one wins.
     */
    fun seatOf(seat: Int): GameSeat? = players.firstOrNull { it.seat == seat }

    /**
     * Empty for a seat with no pieces; keeps the order of pieces.
     */
    fun piecesOf(seat: Int): List<GamePiece> = pieces.filter { it.seat == seat }

    /** The set of pieces I can move right now, for highlighting. */
    val movablePieces: Set<Int> get() = moves.map { it.piece }.toSet()
}
