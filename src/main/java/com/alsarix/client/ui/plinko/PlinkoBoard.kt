/*
 * Draws a Plinko board on a single Compose Canvas, and maps each payout multiplier to a chip
 * colour and label. PlinkoBoard builds a BoardLayout from the canvas size on every draw, then
 * paints in a fixed order: the panel, the drop slot, the pegs, the bucket chips and finally the
 * ball. Later layers cover earlier ones, so the ball always sits on top. The ball and the lit peg
 * both come from a BallInFlight's progress and path. Each whole unit of progress is one row hop,
 * plus a last unit for the drop into the bucket.
 */
package com.alsarix.client.ui.plinko

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import java.util.Locale
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.sin

// ═══════════════════════════════════════════════════════════════════════════════════════
// THE BOARD — pegs, slots, bucket chips and the falling ball, all on one Canvas
// ═══════════════════════════════════════════════════════════════════════════════════════

// Payout ramp, keyed by multiplier.
private val STOPS: List<Pair<Float, Color>> = listOf(
    0.45f to Color(0xFF3A60E8),
    0.85f to Color(0xFF685CF0),
    1.20f to Color(0xFF9E56F6),
    2.50f to Color(0xFFD946EF),
    9.00f to Color(0xFFFF8A3D),
    45.00f to Color(0xFFFF4D5A),
    400.00f to Color(0xFFFFD65C),
)

/** Interpolate the payout ramp in log space between 0.45x and 400x. */
fun bucketColour(multiplier: Double): Color {
    // Clamping to the first and last stops keeps the log maths defined and keeps every multiplier
    // on the ramp.
    val x = multiplier.toFloat().coerceIn(STOPS.first().first, STOPS.last().first)
    for (i in 0 until STOPS.lastIndex) {
        val (a, ca) = STOPS[i]
        val (b, cb) = STOPS[i + 1]
        // The first stop at or above x picks the segment. For 1.0x that is 0.85–1.20, where t =
        // (ln 1 − ln 0.85)/(ln 1.2 − ln 0.85) ≈ 0.47.
        if (x <= b) {
            val t = ((ln(x) - ln(a)) / (ln(b) - ln(a))).coerceIn(0f, 1f)
            return lerp(ca, cb, t)
        }
    }
    return STOPS.last().second
}

/**
 * Whole values print with no decimals, values of 10 or more with one, and others with two. For
 * example 2.0 → "2", 13.5 → "13.5" and 0.5 → "0.50". The default locale decides the decimal
 * separator.
 */
fun chipLabel(multiplier: Double): String = when {
    multiplier == multiplier.roundToInt().toDouble() -> String.format(Locale.getDefault(), "%d", multiplier.roundToInt())
    multiplier >= 10 -> String.format(Locale.getDefault(), "%.1f", multiplier)
    else -> String.format(Locale.getDefault(), "%.2f", multiplier)
}

/**
 * Where the ball sits at fractional [progress]. Inside the peg field it hops between
 * adjacent peg centres along a small arc; in the final segment it moves straight
 * down to its bucket.
 */
internal fun ballPosition(layout: BoardLayout, path: List<Boolean>, progress: Float): Offset {
    // The integer part of p is the row being hopped from, and the fractional part t is how far
    // along the hop. When p = rows + 1, row stays at rows with t = 1, so the ball rests exactly on
    // its bucket.
    val p = progress.coerceIn(0f, layout.rows + 1f)
    val row = p.toInt().coerceAtMost(layout.rows)
    val t = p - row

    // `right` counts only the first [row] decisions, so the hop in progress is
    // not counted yet.
    val right = path.take(row).count { it }

    // The final unit of progress moves in a straight line. It runs from the landing point below
    // the last row to the bucket indexed by the total number of right turns.
    if (row >= layout.rows) {
        val land = layout.ball(layout.rows.toFloat(), right.toFloat())
        val bucket = layout.bucket(path.count { it })
        return Offset(land.x + (bucket.x - land.x) * t, land.y + (bucket.y - land.y) * t)
    }

    // A path shorter than the rows is read as left turns.
    val goRight = path.getOrElse(row) { false }
    val from = layout.ball(row.toFloat(), right.toFloat())
    val to = layout.ball((row + 1).toFloat(), (right + (if (goRight) 1 else 0)).toFloat())

    // Subtracting sin(πt) lifts the ball, because canvas y grows downward. The lift is zero at
    // both pegs and peaks at 0.22·gapY mid-hop. For example, progress 2.5 with path [true, false,
    // true] runs from ball(2, 1) to ball(3, 2) at that peak.
    val arc = sin(PI.toFloat() * t) * layout.gapY * 0.22f
    return Offset(
        from.x + (to.x - from.x) * t,
        from.y + (to.y - from.y) * t - arc,
    )
}

@Composable
fun PlinkoBoard(
    rows: Int,
    table: List<Double>,
    flight: BallInFlight?,
    highlightedBucket: Int?,
    modifier: Modifier = Modifier,
) {
    val textMeasurer = rememberTextMeasurer()

    Box(modifier) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The pegs span 11.5%–80% of the height, which leaves room for the slot above and the
            // bucket chips below.
            val layout = BoardLayout(
                rows = rows,
                width = size.width,
                pegTop = size.height * 0.115f,
                pegBottom = size.height * 0.80f,
            )

            drawPanel()
            drawSlot(layout, active = flight != null)

            // Which peg the ball is currently cannoning off.
            val impactRow = flight?.let { it.progress.toInt() - 1 }
            val impactCol = flight?.let { f -> f.path.take(f.progress.toInt()).count { it } }

            for (row in 0 until rows) {
                for (col in 0..row) {
                    // A null impactRow never equals a row. Coercing the column keeps it within the
                    // row's 0..row pegs.
                    val hit = impactRow == row && col == (impactCol ?: -1).coerceAtMost(row)
                    drawPeg(layout.peg(row, col), layout.pegRadius, hit)
                }
            }

            for (k in table.indices) {
                drawBucket(layout, k, table[k], lit = highlightedBucket == k, measurer = textMeasurer)
            }

            flight?.let { drawBall(layout, it) }
        }
    }
}

/** A faint backing panel behind the board. */
private fun DrawScope.drawPanel() {
    drawRoundRect(
        brush = Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.055f), Color.White.copy(alpha = 0.015f)),
        ),
        cornerRadius = CornerRadius(size.width * 0.067f),
    )
}

/** A short rail marking the drop slot up top. */
private fun DrawScope.drawSlot(layout: BoardLayout, active: Boolean) {
    val at = Offset(size.width / 2f, size.height * 0.05f)
    // Strength rises from 0.32 to 0.9 while a ball is in flight.
    glow(at, size.width * 0.07f, Color(0xFFFFC75C), if (active) 0.9f else 0.32f)
    drawRoundRect(
        color = Color.White.copy(alpha = 0.10f),
        topLeft = at - Offset(size.width * 0.045f, size.height * 0.008f),
        size = Size(size.width * 0.09f, size.height * 0.016f),
        cornerRadius = CornerRadius(size.height * 0.008f),
    )
}

/**
 * Three radial gradients at 3.2×, 1.9× and 1.0× radius are drawn widest first, so the brightest
 * core lands on top. Their alphas are 0.10, 0.20 and 0.55, each scaled by strength.
 */
private fun DrawScope.glow(at: Offset, radius: Float, colour: Color, strength: Float) {
    for ((scale, alpha) in listOf(3.2f to 0.10f, 1.9f to 0.20f, 1.0f to 0.55f)) {
        drawCircle(
            brush = Brush.radialGradient(
                listOf(colour.copy(alpha = alpha * strength), colour.copy(alpha = 0f)),
                center = at, radius = radius * scale,
            ),
            radius = radius * scale, center = at,
        )
    }
}

private fun DrawScope.drawPeg(at: Offset, radius: Float, lit: Boolean) {
    // A lit peg gets a wider white halo in place of the dim violet one. The gradient centre,
    // shifted up-left, fakes a light source.
    if (lit) glow(at, radius * 4.5f, Color.White, 1f) else glow(at, radius * 2.1f, Color(0xFF9682FF), 0.5f)
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Color.White, if (lit) Color(0xFFCFC4FF) else Color(0xFF8F86BD)),
            center = at - Offset(radius * 0.35f, radius * 0.4f), radius = radius * 1.6f,
        ),
        radius = radius, center = at,
    )
}

private fun DrawScope.drawBall(layout: BoardLayout, ball: BallInFlight) {
    val radius = layout.gapX * 0.26f

    // Motion trail: the same arc, traced backwards from the live position.
    for (i in 6 downTo 1) {
        val pos = ballPosition(layout, ball.path, ball.progress - i * 0.14f)
        val fade = (7 - i) / 7f
        glow(pos, radius * (0.5f + 1.6f * fade), Color(0xFFFFC45C), 0.10f + 0.32f * fade)
    }

    val pos = ballPosition(layout, ball.path, ball.progress)
    glow(pos, radius * 3.4f, Color(0xFFFFD278), 1f)
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Color.White, Color(0xFFFFE9A8), Color(0xFFFF9F45)),
            center = pos - Offset(radius * 0.35f, radius * 0.4f), radius = radius * 1.7f,
        ),
        radius = radius, center = pos,
    )
}

private fun DrawScope.drawBucket(
    layout: BoardLayout,
    k: Int,
    multiplier: Double,
    lit: Boolean,
    measurer: TextMeasurer,
) {
    val colour = bucketColour(multiplier)
    val at = layout.bucket(k)
    val w = layout.bucketWidth
    val h = layout.bucketHeight
    // Every part of the chip, including its label, is shifted down by press, so a lit chip moves
    // as one piece.
    val press = if (lit) h * 0.17f else 0f // the chip sinks when lit

    if (lit) glow(Offset(at.x, at.y + press), w * 1.5f, colour, 1.1f)

    val cornerRadius = h * 0.34f

    // Tinted drop shadow under the chip.
    drawRoundRect(
        color = colour.copy(alpha = if (lit) 0.35f else 0.16f),
        topLeft = Offset(at.x - w / 2, at.y - h / 2 + press + h * 0.10f),
        size = Size(w, h),
        cornerRadius = CornerRadius(cornerRadius),
    )

    // The chip itself — a soft pill that inherits the ramp's colour.
    drawRoundRect(
        brush = Brush.verticalGradient(
            listOf(colour, lerp(colour, Color.Black, 0.45f)),
            startY = at.y - h / 2 + press, endY = at.y + h / 2 + press,
        ),
        topLeft = Offset(at.x - w / 2, at.y - h / 2 + press),
        size = Size(w, h),
        cornerRadius = CornerRadius(cornerRadius),
    )
    // Top sheen.
    drawRoundRect(
        color = Color.White.copy(alpha = 0.22f),
        topLeft = Offset(at.x - w / 2 + w * 0.06f, at.y - h / 2 + press + h * 0.06f),
        size = Size(w * 0.88f, h * 0.34f),
        cornerRadius = CornerRadius(h * 0.2f),
    )

    // The value, in dark ink on every colour, sized to fit the chip.
    val label = chipLabel(multiplier)
    // The font size is the width shared across the characters, capped at half the chip height. For
    // "0.50" on a 40 px chip: 40/(4·0.62) ≈ 16.1 px. If h = 28 the cap gives 14 px. toSp converts
    // these pixels through the draw scope's density.
    val style = TextStyle(
        color = Color(0xFF17102C),
        fontSize = (w / (label.length * 0.62f)).coerceAtMost(h * 0.50f).toSp(),
        fontWeight = FontWeight.ExtraBold,
    )
    val measured = measurer.measure(label, style)
    // Offsetting by half the measured size centres the text on the pressed chip.
    drawText(
        measured,
        topLeft = Offset(at.x - measured.size.width / 2f, at.y + press - measured.size.height / 2f),
    )
}
