package com.alsarix.client.ui.games

/**
 * The single piece that is walking the board mid-turn, and where it currently stands.
 */
data class MovingPiece(
    val seat: Int,
    val index: Int,
    /** Which pending turn this walk belongs to. */
    val turnSeq: Int,
    val step: Int,
    /** Where it is right now, in grid units. */
    val row: Float,
    val col: Float,
    val hopMillis: Long,
)
