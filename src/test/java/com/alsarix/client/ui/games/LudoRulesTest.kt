package com.alsarix.client.ui.games

import com.alsarix.client.data.model.GameCapture
import com.alsarix.client.data.model.GamePiece
import com.alsarix.client.data.model.GameTurn
import kotlin.math.abs
import kotlin.math.floor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The board's (row, col) geometry and the replay that winds the board back and walks a turn. */
class LudoRulesTest {

    private fun cellOf(p: Pair<Float, Float>) = floor(p.first).toInt() to floor(p.second).toInt()

    @Test fun everyTrackIsAWalkOfNeighbouringCellsFromItsOwnYard() {
        for (seat in 0 until 4) {
            val (top, left) = LudoGeometry.baseOrigin(seat)
            val (r, c) = LudoGeometry.startCell[seat]
            // The entry square touches the seat's own 6x6 yard: rows and columns are not swapped.
            assertTrue("seat $seat", r in top - 1..top + 6 && c in left - 1..left + 6)
            assertEquals(LudoGeometry.startCell[seat], LudoGeometry.ringCellFor(seat, 0))

            val cells = (0..56).map { cellOf(LudoGeometry.pathBetween(seat, it - 1, it).single()) }
            cells.zipWithNext().forEach { (a, b) ->
                assertTrue("seat $seat $a -> $b", maxOf(abs(a.first - b.first), abs(a.second - b.second)) == 1)
            }
            assertEquals(LudoGeometry.homeRunCells(seat).last(), cells.last())
        }
        assertEquals(52, LudoGeometry.ringPath.toSet().size)
        assertEquals(7.5f to 7.5f, LudoGeometry.pathBetween(2, 56, 57).single())
    }

    @Test fun walkStartsWhereThePieceStoodAndGoesSquareBySquare() {
        // Leaving the yard: the yard slot, then one hop onto the entry square.
        val out = LudoPlayback.walk(GameTurn(1, 1, 2, 6, -1, 0, emptyList(), false))
        assertEquals(listOf(LudoGeometry.baseSlots(1)[2], LudoGeometry.centreOf(1 to 8)), out)

        val walk = LudoPlayback.walk(GameTurn(2, 0, 0, 3, 3, 6, emptyList(), false))
        assertEquals(listOf(3, 4, 5, 6).map { LudoGeometry.centreOf(LudoGeometry.ringCellFor(0, it)) }, walk)
        // Row first: step 4 of seat 0 is (6, 5), drawn at row 6.5, column 5.5.
        assertEquals(6.5f to 5.5f, walk[1])
        assertTrue(LudoPlayback.walk(GameTurn(3, 0, -1, 2, -1, -1, emptyList(), false)).isEmpty())
    }

    @Test fun rewindPutsMovedAndCapturedPiecesBackBeforeTheOldestPendingTurn() {
        val now = listOf(GamePiece(0, 0, 9), GamePiece(0, 1, 20), GamePiece(2, 0, -1), GamePiece(2, 1, 4))
        val pending = listOf(
            GameTurn(5, 0, 0, 3, 3, 6, emptyList(), false),
            GameTurn(6, 2, -1, 1, -1, -1, emptyList(), false),
            GameTurn(7, 0, 0, 3, 6, 9, listOf(GameCapture(2, 0, 35)), false),
        )
        val before = LudoPlayback.rewind(now, pending)
        assertEquals(listOf(3, 20, 35, 4), before.map { it.steps })
        // Untouched pieces stay the same objects.
        assertTrue(before[1] === now[1] && before[3] === now[3])
    }
}
