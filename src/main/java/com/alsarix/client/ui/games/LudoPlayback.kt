package com.alsarix.client.ui.games

import com.alsarix.client.data.model.GamePiece
import com.alsarix.client.data.model.GameTurn

/**
 * Pure maths behind the match screen's replay.
 *
 *  1. What did the board look like just before the queued turns are played back?
 *     ([rewind])
 *  2. Which centres does one turn pass through? ([walk])
 *  3. How long should this particular step take to see, given what is still queued?
 *     ([tempo])
 */
object LudoPlayback {

    /** Shortest time for one square of movement. */
    const val FLOOR_HOP_MS = 34L

    /** Dice time for an opponent's turn. */
    const val OPPONENT_DIE_MS = 420L

    /**
     * Rebuild the board as it stood before [pending] played out, by putting back each
     * moved or captured token's starting steps, newest turn first.
     */
    fun rewind(pieces: List<GamePiece>, pending: List<GameTurn>): List<GamePiece> {
        if (pending.isEmpty()) return pieces
        val at = HashMap<Pair<Int, Int>, Int>(pieces.size * 2)
        for (p in pieces) at[p.seat to p.index] = p.steps

        // Newest first, so a token moved in several pending turns ends on the from of the oldest
        // one, which is where it stood before any of them.
        for (t in pending.asReversed()) {
            if (t.isPass) continue
            at[t.seat to t.piece] = t.from
            // Captured tokens go back to where they stood before the capture.
            for (c in t.captures) at[c.seat to c.piece] = c.from
        }

        return pieces.map { p ->
            val s = at[p.seat to p.index]
            // Unchanged tokens keep their original object, and only moved ones are copied.
            if (s == null || s == p.steps) p else p.copy(steps = s)
        }
    }

    /**
     * What one turn shows: where it started, then each square it crossed, in order.
     *
     * Empty for a pass: a pass moves nothing.
     */
    fun walk(turn: GameTurn): List<Pair<Float, Float>> {
        if (turn.isPass) return emptyList()
        val start = LudoGeometry.pieceCentre(
            GamePiece(turn.seat, turn.piece, turn.from),
        )
        // A move from 3 to 6 gives four centres: the start, then steps 4, 5 and 6.
        return listOf(start) + LudoGeometry.pathBetween(turn.seat, turn.from, turn.to)
    }

    /**
     * How long to give the step at the front of the queue.
     *
     * [queued] counts the turn being played now and every turn still waiting behind it.
     * The more turns are waiting, the shorter the hop, the dice and the pause; the hop
     * bottoms out at [FLOOR_HOP_MS].
     */
    fun tempo(queued: Int): Tempo = when {
        // Zero or fewer also gets the slowest tempo.
        queued <= 1 -> Tempo(hop = 115, die = 620, pause = 780)
        queued <= 3 -> Tempo(hop = 78, die = 420, pause = 560)
        queued <= 6 -> Tempo(hop = 52, die = 260, pause = 380)
        else -> Tempo(hop = FLOOR_HOP_MS, die = 170, pause = 240)
    }
}
