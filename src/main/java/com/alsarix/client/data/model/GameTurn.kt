package com.alsarix.client.data.model

/**
 * One turn of a game: the seat that moved, the piece, the roll, the
 * departure [from] and arrival [to] positions and any [captures].
 * A negative [piece] marks a pass.
 */
data class GameTurn(
    val seq: Int,
    val seat: Int,
    val piece: Int,
    val roll: Int,
    val from: Int,
    val to: Int,
    val captures: List<GameCapture>,
    val timedOut: Boolean,
) {
    /**
     * Any negative piece counts as a pass; piece 0 is an ordinary move.
     */
    val isPass: Boolean get() = piece < 0
}
