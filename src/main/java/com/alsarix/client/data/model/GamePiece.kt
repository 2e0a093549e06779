package com.alsarix.client.data.model

/**
 * One piece. `steps < 0` = in base; `0..MAIN_LEN-1` = on the shared ring; `MAIN_LEN..MAX_STEPS-1` =
 * this seat's private run-home; `MAX_STEPS` and beyond = home (finished). The mapping onto screen cells is
 * computed from this once, here, so the board just draws.
 */
data class GamePiece(val seat: Int, val index: Int, val steps: Int) {
    val inBase: Boolean get() = steps < 0
    /**
     * Steps past MAX_STEPS still count as home.
     */
    val home: Boolean get() = steps >= MAX_STEPS
    val onRing: Boolean get() = steps in 0 until MAIN_LEN
    val inHomeRun: Boolean get() = steps in MAIN_LEN until MAX_STEPS

    /**
     * The shared-ring cell this piece sits on, or null if it's in base, the home run, or home. Seats are
     * offset by [SEAT_SPACING] around the ring so their starts don't overlap.
     */
    val ringCell: Int? get() = if (onRing) (seat * SEAT_SPACING + steps) % MAIN_LEN else null

    /** The home-run cell (0..4) for a piece in its private run, or null when not in it. */
    val homeRunCell: Int? get() = if (inHomeRun) steps - MAIN_LEN else null

    companion object {
        const val IN_BASE = -1
        /**
         * Ring cells wrap at this length, e.g. seat 2 at steps 30 sits on (26 + 30) % 52 = 4.
         */
        const val MAIN_LEN = 52     // shared ring
        /**
         * Ring plus a 5-cell home run (steps 52..56), so homeRunCell runs 0..4.
         */
        const val MAX_STEPS = 57
        // 4 seats * 13 = 52, so the ring divides evenly.
        const val SEAT_SPACING = 13
    }
}
