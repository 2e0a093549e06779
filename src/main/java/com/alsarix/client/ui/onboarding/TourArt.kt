/*
 * Draws the vector illustrations for the onboarding tour slides with Compose Canvas. Each public
 * art function passes its drawing to ArtBox. ArtBox paints a soft radial glow behind it in a
 * square of the same ART_SIZE, so the two canvases line up exactly. All geometry is a fraction of
 * size.minDimension, width or height, so the art scales with the canvas. The helpers shieldPath
 * and checkMark build the shield outline and the white tick that several slides reuse. Theme
 * colours are read in composable scope, before the Canvas lambda, because the draw lambda is a
 * plain DrawScope block and cannot read MaterialTheme.
 */
package com.alsarix.client.ui.onboarding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Shared square art area used by every slide. */
private val ART_SIZE = 190.dp

/**
 * Stacks the slide's own drawing over a glow tinted with primary; both sit centred in one Box.
 */
@Composable
private fun ArtBox(primary: Color, content: @Composable () -> Unit) {
    Box(contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(ART_SIZE)) {
            // The gradient radius equals the circle radius, so the tint fades to transparent
            // exactly at the edge: with a 190 dp square, both are 95 dp.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(primary.copy(alpha = 0.22f), Color.Transparent),
                    center = center,
                    radius = size.minDimension / 2f,
                ),
                radius = size.minDimension / 2f,
            )
        }
        // Drawn after the glow canvas, so the slide art always sits on top of it.
        content()
    }
}

/* ============================== WELCOME ============================== */

@Composable
fun WelcomeArt(primary: Color, secondary: Color) {
    // Read here, outside Canvas, because the draw lambda is not composable.
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val r = size.minDimension * 0.30f
            // The globe sits a little above the middle, leaving room below for the shield badge.
            val c = Offset(size.width / 2f, size.height * 0.46f)
            val stroke = size.minDimension * 0.016f

            // Globe — translucent fill + ring + latitude arcs.
            drawCircle(brush = Brush.linearGradient(listOf(primary, secondary)),
                radius = r, center = c, alpha = 0.15f)
            drawCircle(color = primary, radius = r, center = c, style = Stroke(stroke))
            // Three latitude ellipses, one at the equator and two at half the radius above and
            // below it.
            for (f in listOf(0f, -0.5f, 0.5f)) {
                // Half-width of the circle's chord at vertical offset f*r keeps each ellipse
                // inside the ring: f = 0.5 gives w ≈ 0.866r, and f = 0 gives w = r.
                val w = r * sqrt(1f - f * f)
                drawOval(
                    color = primary.copy(alpha = 0.55f),
                    topLeft = Offset(c.x - w, c.y + f * r - r * 0.2f),
                    size = Size(w * 2f, r * 0.4f),
                    style = Stroke(stroke * 0.7f),
                )
            }
            // Meridian
            drawOval(
                color = primary.copy(alpha = 0.55f),
                topLeft = Offset(c.x - r * 0.42f, c.y - r),
                size = Size(r * 0.84f, r * 2f),
                style = Stroke(stroke * 0.7f),
            )

            // Shield badge emerging from the globe's bottom.
            val shieldCenter = Offset(size.width / 2f, c.y + r * 0.30f)
            // shieldPath puts the shield's top point at shieldCenter, so the badge reaches 1.18 *
            // sw further down.
            val sw = size.minDimension * 0.30f
            val shield = shieldPath(shieldCenter, sw)
            drawPath(shield, brush = Brush.linearGradient(listOf(primary, secondary)))
            // A faint onBackground stroke over the gradient fill separates the badge from the
            // globe lines beneath it.
            drawPath(shield, color = outline.copy(alpha = 0.10f), style = Stroke(stroke))
            // The tick sits 0.52 * sw below the top point, near the middle of the shield's 1.18 *
            // sw height.
            checkMark(Offset(size.width / 2f, shieldCenter.y + sw * 0.52f), sw * 0.30f, stroke * 1.6f)
        }
    }
}

/* ================================ SPEED ================================ */

@Composable
fun SpeedArt(primary: Color, secondary: Color) {
    val track = MaterialTheme.colorScheme.outline.copy(alpha = 0.28f)
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val stroke = size.minDimension * 0.085f
            // Insetting 22% on every side leaves an arc box of 56% of the canvas, with room for
            // the thick round caps.
            val inset = size.minDimension * 0.22f
            val arcRect = Rect(
                Offset(inset, inset),
                Size(size.width - inset * 2f, size.height - inset * 2f),
            )
            // Compose angles are degrees measured clockwise from the positive x axis. Starting at
            // 150° (lower left) and sweeping 240° ends at 390° = 30° (lower right), which leaves
            // the gauge open at the bottom.
            val start = 150f
            val span = 240f

            // The grey track covers the full span; the filled arc below is drawn over it.
            drawArc(
                color = track, startAngle = start, sweepAngle = span, useCenter = false,
                topLeft = arcRect.topLeft, size = arcRect.size,
                style = Stroke(stroke, cap = StrokeCap.Round),
            )
            // Fills 80% of the span, 192°, ending at 342°.
            drawArc(
                brush = Brush.sweepGradient(listOf(primary, secondary, primary)),
                startAngle = start, sweepAngle = span * 0.80f, useCenter = false,
                topLeft = arcRect.topLeft, size = arcRect.size,
                style = Stroke(stroke, cap = StrokeCap.Round),
            )
            // Needle points at the end of the filled arc
            val angle = Math.toRadians((start + span * 0.80f).toDouble())
            val center = arcRect.center
            // The needle reaches width/2.4, about 83% of the arc radius width/2, so its tip stays
            // inside the stroke. The y term uses height, so a non-square canvas stretches it into
            // an ellipse like the arc.
            val r = arcRect.width / 2.4f
            drawLine(
                color = secondary, start = center,
                end = Offset(center.x + r * cos(angle).toFloat(),
                    center.y + arcRect.height / 2.4f * sin(angle).toFloat()),
                strokeWidth = size.minDimension * 0.022f, cap = StrokeCap.Round,
            )
            // The hub is drawn after the needle and covers its base.
            drawCircle(color = secondary, radius = size.minDimension * 0.045f, center = center)
        }
    }
}

/* ============================== PRIVACY ============================== */

@Composable
fun PrivacyArt(primary: Color, secondary: Color) {
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val sw = size.minDimension * 0.52f
            // The shield's top point is at 20% of the height. Its height is 0.52 * 1.18 ≈ 0.61 of
            // minDimension, so on a square canvas it ends near 81%.
            val c = Offset(size.width / 2f, size.height * 0.20f)
            val shield = shieldPath(c, sw)
            drawPath(shield, brush = Brush.linearGradient(listOf(primary, secondary)))

            // Keyhole
            val kc = Offset(c.x, c.y + sw * 0.52f)
            val kr = sw * 0.13f
            drawCircle(color = Color.White, radius = kr, center = kc, alpha = 0.95f)
            // A trapezoid from 0.5 kr to 1.9 kr below the keyhole centre. It is wider at the top,
            // with half-width 0.55 kr against 0.3 kr, and overlaps the circle's lower half so the
            // two read as one keyhole.
            val stem = Path().apply {
                moveTo(kc.x - kr * 0.55f, kc.y + kr * 0.5f)
                lineTo(kc.x + kr * 0.55f, kc.y + kr * 0.5f)
                lineTo(kc.x + kr * 0.3f, kc.y + kr * 1.9f)
                lineTo(kc.x - kr * 0.3f, kc.y + kr * 1.9f)
                close()
            }
            drawPath(stem, color = Color.White, alpha = 0.95f)
        }
    }
}

/* ============================== CONNECT ============================== */

@Composable
fun ConnectArt(primary: Color, secondary: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val stroke = size.minDimension * 0.018f
            // Phone body
            val pw = size.minDimension * 0.40f
            val ph = size.minDimension * 0.68f
            val phoneTopLeft = Offset((size.width - pw) / 2f, (size.height - ph) / 2f)
            // The phone body takes two passes over the same rounded rect: a faint fill, then an
            // outline stroke.
            drawRoundRect(
                color = outline.copy(alpha = 0.06f),
                topLeft = phoneTopLeft,
                size = Size(pw, ph),
                cornerRadius = CornerRadius(pw * 0.16f),
            )
            drawRoundRect(
                color = outline.copy(alpha = 0.30f),
                topLeft = phoneTopLeft, size = Size(pw, ph),
                cornerRadius = CornerRadius(pw * 0.16f),
                style = Stroke(stroke),
            )

            // Central power button
            val c = Offset(size.width / 2f, size.height / 2f)
            // The button radius is 0.30 * pw = 0.12 of minDimension.
            val r = pw * 0.30f
            drawCircle(brush = Brush.linearGradient(listOf(primary, secondary)), radius = r, center = c)
            // Power symbol
            drawArc(color = Color.White, startAngle = -60f, sweepAngle = 300f,
                useCenter = false, topLeft = Offset(c.x - r * 0.48f, c.y - r * 0.48f),
                size = Size(r * 0.96f, r * 0.96f),
                style = Stroke(stroke * 1.5f, cap = StrokeCap.Round))
            // Runs from 0.62r to 0.05r above centre. It starts outside the 0.48r arc and ends
            // inside it, crossing the gap.
            drawLine(color = Color.White,
                start = Offset(c.x, c.y - r * 0.62f),
                end = Offset(c.x, c.y - r * 0.05f),
                strokeWidth = stroke * 1.5f, cap = StrokeCap.Round)

            // Signal arcs
            for ((f, a) in listOf(0.62f to 0.45f, 0.82f to 0.22f)) {
                val rr = size.minDimension * f / 2f
                // Each ring gets an 80° arc on the right (-40° to 40°) and one on the left (140°
                // to 220°), facing outward from the phone's sides.
                for (start in listOf(-40f, 140f)) {
                    drawArc(
                        color = primary.copy(alpha = a),
                        startAngle = start, sweepAngle = 80f, useCenter = false,
                        topLeft = Offset(c.x - rr, c.y - rr), size = Size(rr * 2f, rr * 2f),
                        style = Stroke(stroke * 1.2f, cap = StrokeCap.Round),
                    )
                }
            }
        }
    }
}

/* ============================== SERVERS ============================= */

@Composable
fun ServersArt(primary: Color, secondary: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val w = size.minDimension * 0.62f
            val h = size.minDimension * 0.15f
            val gap = h * 0.34f
            val left = (size.width - w) / 2f
            // Three rows plus two gaps take 3h + 2*gap. Starting half that above the middle
            // centres the stack vertically.
            val top = size.height / 2f - (h * 3 + gap * 2) / 2f
            // Each row shows how many of its load bars are lit
            for ((i, level) in listOf(3, 2, 1).withIndex()) {
                val y = top + i * (h + gap)
                val active = i == 0
                drawRoundRect(
                    color = (if (active) primary else outline).copy(alpha = if (active) 0.16f else 0.06f),
                    topLeft = Offset(left, y), size = Size(w, h),
                    cornerRadius = CornerRadius(gap),
                )
                // Only the active row gets a primary outline; the others keep just their faint
                // fill.
                if (active) {
                    drawRoundRect(color = primary, topLeft = Offset(left, y), size = Size(w, h),
                        cornerRadius = CornerRadius(gap), style = Stroke(size.minDimension * 0.012f))
                }
                // status dot
                drawCircle(
                    brush = Brush.linearGradient(listOf(primary, secondary)),
                    radius = h * 0.22f, center = Offset(left + h * 0.55f, y + h / 2f),
                )
                // load bars
                val bars = 3
                for (b in 0 until bars) {
                    // Bar heights grow with b, at 0.24h, 0.40h and 0.56h. The tops are placed at y
                    // + 0.72h - bh, so all bottoms line up at y + 0.72h.
                    val bh = h * (0.24f + b * 0.16f)
                    val bw = h * 0.12f
                    // Bar b = 2 sits at left + w - 0.45h, and each earlier bar is 1.7 * bw further
                    // left. A bar is lit when b < level, so level 2 lights the two shorter left
                    // bars.
                    drawRoundRect(
                        color = if (b < level) primary else outline.copy(alpha = 0.18f),
                        topLeft = Offset(left + w - h * 0.45f - (bars - 1 - b) * bw * 1.7f, y + h * 0.72f - bh),
                        size = Size(bw, bh), cornerRadius = CornerRadius(bw / 2f),
                    )
                }
            }
        }
    }
}

/* =========================== SUBSCRIPTION =========================== */

@Composable
fun SubscriptionArt(primary: Color, secondary: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val stroke = size.minDimension * 0.018f
            val cx = size.width / 2f
            val cy = size.height * 0.32f
            val rr = size.minDimension * 0.115f

            // Cloud made of three overlapping circles.
            for ((dx, s) in listOf(-1.05f to 0.78f, 0f to 1.12f, 1.05f to 0.78f)) {
                drawCircle(
                    brush = Brush.linearGradient(listOf(primary, secondary)),
                    radius = rr * s,
                    center = Offset(cx + dx * rr, cy),
                )
            }
            // Flat base of the cloud.
            val bw = rr * 3.5f
            val bh = rr * 0.85f
            val bl = Offset(cx - bw / 2f, cy)
            drawRoundRect(
                brush = Brush.linearGradient(listOf(primary, secondary)),
                topLeft = bl, size = Size(bw, bh), cornerRadius = CornerRadius(rr * 0.42f),
            )
            // Dashed line down from the cloud
            drawLine(color = primary, start = Offset(cx, cy + rr * 1.5f),
                end = Offset(cx, size.height * 0.56f), strokeWidth = stroke * 1.4f,
                cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(stroke * 2, stroke * 2)))
            // Down arrow at the end of the line
            val ay = size.height * 0.56f
            // The triangle's flat top is 0.1 * rr above the line's end and its point is 0.45 * rr
            // below it, so the arrow caps the dashed line.
            val arrow = Path().apply {
                moveTo(cx - rr * 0.42f, ay - rr * 0.1f)
                lineTo(cx + rr * 0.42f, ay - rr * 0.1f)
                lineTo(cx, ay + rr * 0.45f)
                close()
            }
            drawPath(arrow, color = primary)

            // Two pending bars
            val pillW = size.minDimension * 0.56f
            val pillH = size.minDimension * 0.075f
            // The two pills start at 68% of the height and are 1.5 * pillH apart, leaving a gap of
            // half a pill between them.
            for (i in 0..1) {
                drawRoundRect(
                    color = outline.copy(alpha = 0.10f),
                    topLeft = Offset((size.width - pillW) / 2f, size.height * 0.68f + i * pillH * 1.5f),
                    size = Size(pillW, pillH), cornerRadius = CornerRadius(pillH / 2f))
            }
        }
    }
}

/* ========================== SMART CONNECT ========================== */

@Composable
fun SmartConnectArt(primary: Color, secondary: Color, warn: Color, good: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val stroke = size.minDimension * 0.018f
            val r = size.minDimension * 0.13f
            val yMid = size.height * 0.62f
            // The two circles sit at 26% and 74% of the width on the same row.
            val a = Offset(size.width * 0.26f, yMid)   // primary server
            val b = Offset(size.width * 0.74f, yMid)   // fallback server

            // Down server (crossed out)
            drawCircle(color = outline.copy(alpha = 0.06f), radius = r, center = a)
            drawCircle(color = warn, radius = r, center = a, style = Stroke(stroke))
            // A single diagonal stroke of ±0.38r across the circle marks it as down.
            drawLine(color = warn, start = Offset(a.x - r * 0.38f, a.y - r * 0.38f),
                end = Offset(a.x + r * 0.38f, a.y + r * 0.38f), strokeWidth = stroke * 1.4f, cap = StrokeCap.Round)

            // Working server
            drawCircle(brush = Brush.linearGradient(listOf(primary, secondary)), radius = r, center = b)
            // The tick is lifted 0.16r above centre so the hanging bottom of its stroke stays
            // visually centred in the circle.
            checkMark(Offset(b.x, b.y - r * 0.16f), r * 0.42f, stroke * 1.6f)

            // Automatic reroute arc
            val arc = Path().apply {
                moveTo(a.x, a.y - r * 1.25f)
                // Both ends are 1.25r above the circles and the control point is at yMid - 3.1r. A
                // quadratic with level ends peaks halfway between end and control, here at about
                // yMid - 2.175r.
                quadraticTo((a.x + b.x) / 2f, yMid - r * 3.1f, b.x, b.y - r * 1.25f)
            }
            drawPath(arc, color = good, style = Stroke(stroke * 1.3f, cap = StrokeCap.Round))
            // arrow head into b
            val head = Path().apply {
                // The arrowhead sits between 1.02r and 1.55r above b, around the curve's end at
                // 1.25r, so it marks where the reroute lands.
                moveTo(b.x - r * 0.34f, b.y - r * 1.55f)
                lineTo(b.x + r * 0.16f, b.y - r * 1.44f)
                lineTo(b.x - r * 0.10f, b.y - r * 1.02f)
                close()
            }
            drawPath(head, color = good)
        }
    }
}

/* ========================== KILL SWITCH ========================== */

@Composable
fun KillSwitchArt(primary: Color, secondary: Color, danger: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val stroke = size.minDimension * 0.022f
            // broken connection line
            val y = size.height * 0.70f
            drawLine(color = outline.copy(alpha = 0.35f),
                start = Offset(size.width * 0.16f, y), end = Offset(size.width / 2f - size.minDimension * 0.1f, y),
                strokeWidth = stroke, cap = StrokeCap.Round)
            drawLine(color = outline.copy(alpha = 0.35f),
                start = Offset(size.width / 2f + size.minDimension * 0.1f, y),
                end = Offset(size.width * 0.84f, y), strokeWidth = stroke, cap = StrokeCap.Round)
            // marks at both ends of the gap
            val gap = size.minDimension * 0.1f
            for (s in listOf(-1f, 1f)) {
                val gx = size.width / 2f + s * gap
                drawLine(color = danger, start = Offset(gx, y - gap * 0.5f), end = Offset(gx, y + gap * 0.5f),
                    strokeWidth = stroke * 0.8f, cap = StrokeCap.Round)
            }

            // Shield with a check mark
            val sw = size.minDimension * 0.44f
            // The shield's top point is at 16% of the height and its height is 0.44 * 1.18 ≈ 0.52
            // of minDimension. On a square canvas it ends near 68%, just above the line at 70%.
            val center = Offset(size.width / 2f, size.height * 0.16f)
            drawPath(shieldPath(center, sw), brush = Brush.linearGradient(listOf(primary, secondary)))
            checkMark(Offset(size.width / 2f, center.y + sw * 0.5f), sw * 0.26f, stroke)
        }
    }
}

/* ============================ BOOSTER ============================ */

@Composable
fun BoosterArt(primary: Color, secondary: Color, warn: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val cx = size.width / 2f
            val bodyR = size.minDimension * 0.22f
            val top = size.height * 0.22f
            val bot = size.height * 0.64f

            // Rocket body (pointed top capsule)
            val rocket = Path().apply {
                // The body starts at the nose. A cubic runs down the right side to the base at
                // 0.55 bodyR out, a straight edge crosses the base, and a mirrored cubic climbs
                // back to the nose.
                moveTo(cx, top)
                cubicTo(cx + bodyR, top + bodyR * 1.1f, cx + bodyR * 0.72f, bot - bodyR * 0.4f, cx + bodyR * 0.55f, bot)
                lineTo(cx - bodyR * 0.55f, bot)
                cubicTo(cx - bodyR * 0.72f, bot - bodyR * 0.4f, cx - bodyR, top + bodyR * 1.1f, cx, top)
                close()
            }
            drawPath(rocket, brush = Brush.linearGradient(listOf(primary, secondary)))
            // fins
            for (s in listOf(-1f, 1f)) {
                // s = -1 and 1 mirror one fin shape. Each fin starts on the body at 0.52 bodyR and
                // juts out to 1.15 bodyR, slightly below the base.
                val fin = Path().apply {
                    moveTo(cx + s * bodyR * 0.52f, bot - bodyR * 0.55f)
                    lineTo(cx + s * bodyR * 1.15f, bot + bodyR * 0.3f)
                    lineTo(cx + s * bodyR * 0.52f, bot)
                    close()
                }
                drawPath(fin, color = secondary)
            }
            // window
            drawCircle(Color.White, radius = bodyR * 0.26f, center = Offset(cx, top + bodyR * 1.35f), alpha = 0.9f)

            // Flame
            val flame = Path().apply {
                // The quadratic control point is 1.5 bodyR below the base, so the flame tip
                // reaches bot + 0.75 bodyR.
                moveTo(cx - bodyR * 0.34f, bot)
                quadraticTo(cx, bot + bodyR * 1.5f, cx + bodyR * 0.34f, bot)
                close()
            }
            drawPath(flame, color = warn)
            // speed lines
            for ((dx, len) in listOf(-1.6f to 0.5f, 0f to 0.8f, 1.6f to 0.5f)) {
                // The speed lines start 0.9 bodyR below the base, just past the flame tip at 0.75
                // bodyR. The centre one is longer at 0.8 bodyR; the outer ones are 0.5 bodyR.
                val x = cx + dx * bodyR
                drawLine(color = outline.copy(alpha = 0.22f),
                    start = Offset(x, bot + bodyR * 0.9f),
                    end = Offset(x, bot + (0.9f + len) * bodyR),
                    strokeWidth = size.minDimension * 0.016f, cap = StrokeCap.Round)
            }
        }
    }
}

/* ======================= SPLIT TUNNELING ======================= */

@Composable
fun SplitTunnelArt(primary: Color, secondary: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val stroke = size.minDimension * 0.026f
            // The root sits at 80% of the height. The trunk rises 28% of the height, to 52%.
            val origin = Offset(size.width / 2f, size.height * 0.80f)

            // Trunk
            drawLine(color = outline.copy(alpha = 0.30f), start = origin,
                end = Offset(origin.x, origin.y - size.height * 0.28f),
                strokeWidth = stroke, cap = StrokeCap.Round)

            // Builds one branch and returns its end point with the path. dx = -1 bends it left and
            // 1 bends it right.
            fun branch(dx: Float): Pair<Offset, Path> {
                // Each end is 22% of the width to one side, 50% of the height above the root,
                // which is 30% of the height for the default root.
                val end = Offset(origin.x + dx * size.width * 0.22f, origin.y - size.height * 0.50f)
                val p = Path().apply {
                    moveTo(origin.x, origin.y - size.height * 0.28f)
                    // The curve starts at the trunk top and its control point is straight above.
                    // The branch leaves vertically and continues smoothly from the trunk before
                    // bending to its end.
                    quadraticTo(origin.x, origin.y - size.height * 0.40f, end.x, end.y)
                }
                return end to p
            }

            // Protected branch — solid, gradient
            val (lEnd, lPath) = branch(-1f)
            drawPath(lPath, brush = Brush.linearGradient(listOf(primary, secondary)),
                style = Stroke(stroke, cap = StrokeCap.Round))
            // Bypass branch — dashed
            val (rEnd, rPath) = branch(1f)
            // The bypass branch reuses the same shape mirrored, drawn grey and dashed with dash
            // and gap of 1.6 * stroke.
            drawPath(rPath, color = outline.copy(alpha = 0.30f),
                style = Stroke(stroke, cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(stroke * 1.6f, stroke * 1.6f))))

            // dots at branch ends + check mark on protected
            val r = size.minDimension * 0.11f
            // The protected end gets a filled gradient circle with a tick. The bypass end gets a
            // faint hollow circle.
            drawCircle(brush = Brush.linearGradient(listOf(primary, secondary)), radius = r, center = lEnd)
            checkMark(lEnd, r * 0.44f, stroke * 0.7f)
            drawCircle(color = outline.copy(alpha = 0.08f), radius = r, center = rEnd)
            drawCircle(color = outline.copy(alpha = 0.30f), radius = r, center = rEnd, style = Stroke(stroke * 0.5f))
        }
    }
}

/* ============================== STATS ============================== */

@Composable
fun StatsArt(primary: Color, secondary: Color) {
    val outline = MaterialTheme.colorScheme.onBackground
    ArtBox(primary) {
        Canvas(Modifier.size(ART_SIZE)) {
            val base = size.height * 0.74f
            val barW = size.minDimension * 0.10f
            val gap = barW * 0.62f
            val heights = listOf(0.16f, 0.28f, 0.22f, 0.40f, 0.52f)
            // Five bars and four gaps: 5 * barW + 4 * gap is the group width, and left centres it.
            val totalW = heights.size * barW + (heights.size - 1) * gap
            val left = (size.width - totalW) / 2f

            // baseline
            drawLine(color = outline.copy(alpha = 0.20f),
                start = Offset(left - barW * 0.5f, base),
                end = Offset(left + totalW + barW * 0.5f, base),
                strokeWidth = size.minDimension * 0.010f, cap = StrokeCap.Round)

            // Each height is a fraction of the canvas height, measured upward from the baseline at
            // 74%.
            heights.forEachIndexed { i, f ->
                val h = size.height * f
                val x = left + i * (barW + gap)
                val isLast = i == heights.lastIndex
                // Only the last, tallest bar gets the full primary and secondary gradient. The
                // others use faded primary, which makes the last one stand out.
                val brush = if (isLast)
                    Brush.verticalGradient(listOf(secondary, primary))
                else Brush.verticalGradient(listOf(primary.copy(alpha = 0.55f), primary.copy(alpha = 0.30f)))
                drawRoundRect(brush = brush,
                    topLeft = Offset(x, base - h), size = Size(barW, h),
                    cornerRadius = CornerRadius(barW / 2.4f))
            }
        }
    }
}

/* ============================== HELPERS ============================== */

/** A rounded shield polygon. */
private fun shieldPath(center: Offset, width: Float): Path {
    // The shape hangs below center: its top point is at center and its bottom tip is at center.y +
    // 1.18 * width. For width 100: the shoulders are at +26, the sides run straight to +66, and
    // the curves meet at +118.
    val hw = width / 2f
    val h = width * 1.18f
    return Path().apply {
        moveTo(center.x, center.y)                                    // top
        lineTo(center.x + hw, center.y + h * 0.22f)                   // upper right
        lineTo(center.x + hw, center.y + h * 0.56f)                   // side
        cubicTo(center.x + hw, center.y + h * 0.86f,
            center.x + hw * 0.52f, center.y + h * 0.98f,
            center.x, center.y + h)                                   // bottom point
        cubicTo(center.x - hw * 0.52f, center.y + h * 0.98f,
            center.x - hw, center.y + h * 0.86f,
            center.x - hw, center.y + h * 0.56f)
        lineTo(center.x - hw, center.y + h * 0.22f)                   // upper left
        close()
    }
}

/**
 * Draws an open, stroke-only, always white tick. size is half its horizontal span: it runs from x
 * - size through an elbow at 0.25 size left and 0.68 size down, up to x + size, 0.62 size above
 * center. Round caps and joins soften the corner.
 */
private fun DrawScope.checkMark(center: Offset, size: Float, stroke: Float) {
    val path = Path().apply {
        moveTo(center.x - size, center.y)
        lineTo(center.x - size * 0.25f, center.y + size * 0.68f)
        lineTo(center.x + size, center.y - size * 0.62f)
    }
    drawPath(path, color = Color.White,
        style = Stroke(stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
}
