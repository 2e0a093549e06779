package com.alsarix.client.ui.games

import com.alsarix.client.data.model.GamePiece

/**
 * The Ludo board's coordinate system.
 *
 * The 15x15 grid holds four 6x6 yards in the corners, a 52-square ring shared by all
 * seats, and a five-square home run per seat leading to the centre. Everything in this
 * file is pure arithmetic over (row, col).
 *
 * Every seat's track is seat 0's track rotated by a whole number of quarter-turns.
 */
object LudoGeometry {

    const val GRID = 15

    /** Entry cell per seat: the ring square a token reaches when it leaves its yard. */
    val startCell: List<Pair<Int, Int>> = listOf(
        6 to 1,
        1 to 8,
        8 to 13,
        13 to 6,
    )

    /** Heading in degrees per seat. */
    val startHeading: List<Float> = listOf(90f, 180f, 270f, 0f)

    /**
     * The 52 squares everyone shares, starting from seat 0's [startCell]; each further
     * stretch of 13 is the first one rotated to the next seat.
     */
    val ringPath: List<Pair<Int, Int>> = buildList {
        val base = listOf(
            6 to 1, 6 to 2, 6 to 3, 6 to 4, 6 to 5,
            5 to 6, 4 to 6, 3 to 6, 2 to 6, 1 to 6, 0 to 6,
            0 to 7, 0 to 8,
        )
        // A quarter-turn of the form (r, c) -> (c, 14 - r) carries seat 0's stretch to
        // each of the other seats.
        for (seat in 0 until 4) {
            // One quarter-turn takes (6, 1) to (1, 8), so ringPath[seat * 13] is always
            // startCell[seat].
            for ((r, c) in base) add(rotate(r, c, seat))
        }
    }

    /**
     * Safe squares: every seat's entry square, plus the square eight steps on from it.
     */
    val safeCells: Set<Pair<Int, Int>> = buildSet {
        for (seat in 0 until 4) {
            add(startCell[seat])
            // Index seat * 13 + 8 is eight steps past that seat's entry; for seat 0 it is
            // ringPath[8], which is (2, 6).
            add(ringPath[(seat * 13 + 8) % ringPath.size])
        }
    }

    /** Rotate a cell by [turns] quarter-turns around the grid. */
    fun rotate(row: Int, col: Int, turns: Int): Pair<Int, Int> {
        var r = row
        var c = col
        // Zero or negative turns leave the cell as it is, and four turns bring it back to where it
        // began.
        repeat(turns) {
            val nr = c
            // (r, c) becomes (c, 14 - r), so one turn takes (7, 1) to (1, 7).
            val nc = (GRID - 1) - r
            r = nr
            c = nc
        }
        return r to c
    }

    /**
     * The five home-run cells for [seat], nearest the ring first.
     */
    fun homeRunCells(seat: Int): List<Pair<Int, Int>> =
        (1..5).map { rotate(7, it, seat) }

    /**
     * Top-left cell of each seat's 6x6 yard (grid coordinates).
     */
    fun baseOrigin(seat: Int): Pair<Int, Int> = when (seat) {
        0 -> 0 to 0
        1 -> 0 to 9
        // Any seat other than 0, 1 and 2 falls here.
        2 -> 9 to 9
        else -> 9 to 0
    }

    /**
     * Where a yard holds its four tokens. Fractional grid coordinates so callers can scale
     * them to whatever their canvas happens to measure.
     */
    fun baseSlots(seat: Int): List<Pair<Float, Float>> {
        val (r, c) = baseOrigin(seat)
        // 1.7 and 4.3 each sit 1.3 in from an edge of the six-cell yard, so the four slots are
        // symmetric about its middle.
        return listOf(
            r + 1.7f to c + 1.7f,
            r + 1.7f to c + 4.3f,
            r + 4.3f to c + 1.7f,
            r + 4.3f to c + 4.3f,
        )
    }

    /** Centre of a grid cell, in cell units (so (7,7) is the middle of the board). */
    fun centreOf(cell: Pair<Int, Int>): Pair<Float, Float> =
        (cell.first + 0.5f) to (cell.second + 0.5f)

    /** The ring cell a token sits on, from its seat and how far round its own track it is. */
    fun ringCellFor(seat: Int, steps: Int): Pair<Int, Int> =
        ringPath[(seat * 13 + steps) % ringPath.size]

    /**
     * Centres a token passes on its way from [from] to [to] steps, excluding the start.
     */
    fun pathBetween(seat: Int, from: Int, to: Int): List<Pair<Float, Float>> {
        // A negative from means the token is still in its yard, so it lands straight on the ring
        // cell for to.
        if (from < 0) return listOf(centreOf(ringCellFor(seat, to))) // off the board: one hop
        // The result is empty when to is not past from.
        return (from + 1..to).map { steps ->
            when {
                // Step 57 and beyond is home, and 7.5 is the centre of cell (7, 7).
                steps >= 57 -> 7.5f to 7.5f     // HOME: the centre of the board
                // Steps 52 to 56 pick home-run cells 0 to 4, nearest the ring first.
                steps >= 52 -> centreOf(homeRunCells(seat)[(steps - 52).coerceIn(0, 4)])
                else -> centreOf(ringCellFor(seat, steps))
            }
        }
    }

    /**
     * Centre of a token wherever it currently is, derived from its yard, home, home-run
     * or ring position.
     */
    fun pieceCentre(piece: GamePiece): Pair<Float, Float> = when {
        piece.inBase -> baseSlots(piece.seat)[piece.index.coerceIn(0, 3)]
        piece.home -> 7.5f to 7.5f
        // A token in the home run must carry a homeRunCell, because a null value throws here.
        piece.inHomeRun -> centreOf(homeRunCells(piece.seat)[piece.homeRunCell!!.coerceIn(0, 4)])
        else -> centreOf(ringCellFor(piece.seat, piece.steps))
    }
}
