package com.alsarix.client.ui.plinko

import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ball falls through the gaps of each peg row and drops straight into the bucket its right turns count. */
class BoardLayoutTest {
    @Test fun ballRunsBetweenPegsIntoItsBucket() {
        for (rows in listOf(8, 12, 16)) {
            val layout = BoardLayout(rows = rows, width = 390f, pegTop = 45f, pegBottom = 312f)
            val path = List(rows) { it % 3 == 0 }
            for (r in 0 until rows) {
                val ball = ballPosition(layout, path, r + 1f)
                assertEquals(layout.peg(r, 0).y, ball.y, 1e-3f)
                val nearest = (0..r).minOf { abs(layout.peg(r, it).x - ball.x) }
                assertEquals(layout.gapX / 2, nearest, 1e-3f)
            }
            val bucket = layout.bucket(path.count { it })
            assertEquals(bucket.x, ballPosition(layout, path, rows.toFloat()).x, 1e-3f)
            assertEquals(bucket, ballPosition(layout, path, rows + 1f))
            // The rows + 1 buckets sit symmetric about the middle, inside the board.
            assertEquals(390f, layout.bucket(0).x + layout.bucket(rows).x, 1e-3f)
            assertTrue(layout.bucket(0).x - layout.bucketWidth / 2 > 0f)
        }
    }
}
