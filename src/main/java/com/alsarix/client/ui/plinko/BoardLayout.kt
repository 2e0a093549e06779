package com.alsarix.client.ui.plinko

import androidx.compose.ui.geometry.Offset

/** Geometry in canvas pixels. Row `r` (0-based, top->bottom) is centred
 *  horizontally; everything scales with the box width. */
internal class BoardLayout(
    val rows: Int,
    val width: Float,
    val pegTop: Float,
    val pegBottom: Float,
) {
    private val margin = width * 0.067f
    /**
     * With width 390 and 8 rows, margin is about 26.1 and gapX about 37.9.
     */
    val gapX = (width - 2 * margin) / (rows + 0.9f)
    val gapY = (pegBottom - pegTop) / (rows + 0.6f)
    private val cx = width / 2f

    fun peg(r: Int, i: Int): Offset =
        Offset(cx + (i - r / 2f) * gapX, pegTop + r * gapY)

    // Buckets ON the floor: they sit below the last row of pegs.
    fun bucket(k: Int): Offset {
        val x = cx + (k - rows / 2f) * gapX
        val y = pegTop + (rows - 0.1f) * gapY + gapY * 0.9f
        return Offset(x, y)
    }

    /**
     * y trails progress by one row, so progress 1 puts the ball at pegTop.
     */
    fun ball(progress: Float, rights: Float): Offset =
        Offset(cx + (rights - progress / 2f) * gapX, pegTop + (progress - 1f) * gapY)

    val bucketWidth get() = gapX * 0.9f
    /**
     * Clamped between 20 and 30 per 390 px of width.
     */
    val bucketHeight get() = (gapX * 1.6f).coerceAtMost(width / 390f * 30f).coerceAtLeast(width / 390f * 20f)

    val pegRadius get() = (gapX * 0.13f).coerceIn(width / 390f * 2.2f, width / 390f * 5f)
}
