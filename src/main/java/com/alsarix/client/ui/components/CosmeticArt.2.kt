package com.alsarix.client.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin

/**
 * Ring of [count] soft blobs around [centre], scattered by noise and optionally
 * drifting, wobbling and flickering with [phase].
 */
private fun DrawScope.belt(
    brush: Brush, centre: Offset, radius: Float, phase: Float,
    count: Int, seed: Int, size: Float, alpha: Float,
    spread: Float = 0f, speed: Float = 0f, wobble: Float = 0f, flicker: Float = 0f
) {
    for (i in 0 until count) {
        val n1 = noise(i * 1.7f, seed)
        val n2 = noise(i * 3.1f, seed + 11)
        val n3 = noise(i * 5.3f, seed + 23)
        // Blobs are evenly spaced, drift speed turns per unit of phase, and are nudged by up to
        // wobble radians of noise.
        val angle = i.toFloat() / count * 6.2831855f + phase * 6.2831855f * speed + n3 * wobble
        val distance = radius + n1 * spread
        val twinkle = if (flicker > 0f)
            // The multiplier swings between 1 - flicker and 1. For example, flicker 0.3 gives
            // 0.7..1.
            1f - flicker + flicker * (0.5f + 0.5f * sin(phase * 6.2831855f * (1.4f + n2) + i * 2.1f))
        else 1f
        // |n2| is in [0, 1], so blob size ranges over 0.55..1.3 × size.
        val s = size * (0.55f + 0.75f * abs(n2))
        blob(brush, centre + Offset(cos(angle) * distance, sin(angle) * distance), s, alpha * twinkle)
    }
}

private fun DrawScope.ring(centre: Offset, radius: Float, width: Float, color: Color) {
    // Inner rings such as r - base * 0.2 can reach zero for small radii, so those are skipped
    // rather than drawn.
    if (radius <= 0f) return
    drawCircle(color, radius, centre, style = Stroke(width))
}

/** Arc in radians; +y is down, so positive angles sweep clockwise as drawn. */
private fun DrawScope.arc(
    centre: Offset, radius: Float, start: Float, sweep: Float,
    width: Float, color: Color, cap: StrokeCap = StrokeCap.Butt
) {
    if (radius <= 0f) return
    // drawArc takes degrees, so both angles are converted from radians.
    drawArc(
        color, start * 57.29578f, sweep * 57.29578f, false,
        topLeft = Offset(centre.x - radius, centre.y - radius),
        size = Size(2 * radius, 2 * radius),
        style = Stroke(width, cap = cap)
    )
}

private fun DrawScope.line(
    a: Offset, b: Offset, width: Float, color: Color,
    cap: StrokeCap = StrokeCap.Butt
) = drawLine(color, a, b, width, cap)

private fun polar(centre: Offset, radius: Float, angle: Float): Offset =
    centre + Offset(radius * cos(angle), radius * sin(angle))

/** Deterministic pseudo-random value in [-1, 1] for the given index and seed. */
private fun noise(index: Float, seed: Int): Float {
    // The fractional part of a large scaled sine acts as a hash. The same index and seed always
    // give the same value, so the art is stable from frame to frame.
    val v = sin(index * 127.1 + seed * 311.7) * 43758.5453
    // Maps the fraction from [0, 1) to [-1, 1).
    return (2.0 * (v - floor(v)) - 1.0).toFloat()
}

// =======================================================================
//  FRAMES
// =======================================================================

// --- Flat -------------------------------------------------------------------
private fun DrawScope.drawFlatFrame(centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 0.5f
    ring(centre, r + base * 0.7f, base * 1.4f, paint.bodyColor.copy(alpha = 0.10f))
    drawCircle(
        Brush.linearGradient(
            listOf(paint.bodyColor, paint.hotColor),
            start = Offset(centre.x - r, centre.y - r),
            end = Offset(centre.x + r, centre.y + r)
        ),
        r, centre, style = Stroke(base * 0.9f)
    )
}

// --- Bolt — periodic discharge ------------------------------------------
private fun DrawScope.drawBoltFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val deep = paint.deep
    val r = radius + base * 1.3f
    belt(deep, centre, r, phase, 22, 81, base * 3.8f, 0.22f,
        spread = base * 0.8f, speed = 0.06f, wobble = 0.14f, flicker = 0.3f)
    belt(paint.hot, centre, r, phase, 20, 87, base * 2.0f, 0.2f,
        spread = base * 0.5f, speed = 0.09f, wobble = 0.10f, flicker = 0.35f)

    // The discharge seed changes 14 times per unit of phase, so the bolt holds one shape and then
    // jumps to a new one instead of crawling smoothly.
    val discharge = floor(phase * 14f).toInt()

    // Point k of the jagged ring (72 steps per turn); shift moves along the noise, amp scales the jitter.
    fun at(k: Int, shift: Int, amp: Float): Offset {
        val t = k.toFloat()
        val n = noise(t * 0.91f + shift, discharge)
        // Raising |n| to 2.4 keeps most points near the ring and leaves rare long spikes. For
        // example, n = 0.5 gives an offset of about 0.19 × 1.5 × base.
        val off = sign(n) * abs(n).pow(2.4f) * base * amp
        return polar(centre, r + off, t / 72f * 6.2831855f)
    }

    val path = Path()
    // 73 samples, inclusive. k = 72 returns to the start angle, but its noise differs from k = 0,
    // so close() bridges any gap.
    for (k in 0..72) {
        val p = at(k, 0, 1.5f)
        if (k == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        if (k % 2 == 0) blob(paint.hot, p, base * 1.6f, 0.22f)
    }
    path.close()
    drawPath(path, paint.hotColor.copy(alpha = 0.95f), style = Stroke(base * 0.75f))
    // Bright filament tracing a 12-point stretch of the bolt.
    val filament = Path()
    // The value in brackets is in [0, 1), so offset is 0..59. offset + 11 therefore stays within
    // the 0..72 samples, and at() with the same discharge puts the filament exactly on the bolt.
    val offset = floor((noise(5f, discharge) * 0.5f + 0.5f) * 60f).toInt()
    for (k in offset..(offset + 11)) {
        val p = at(k, 0, 1.5f)
        if (k == offset) filament.moveTo(p.x, p.y) else filament.lineTo(p.x, p.y)
        blob(paint.white, p, base * 2.2f, 0.28f)
    }
    drawPath(filament, Color.White.copy(alpha = 0.95f), style = Stroke(base * 1.0f))
}

// --- Orbit — two tilted orbits with travelling electrons --------------------
private fun DrawScope.drawOrbitFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 1.9f
    belt(paint.deep, centre, radius + base * 0.8f, phase, 20, 55, base * 3.0f, 0.18f,
        spread = base * 0.5f, speed = 0.04f, wobble = 0.10f, flicker = 0.15f)
    // Two ellipses tilted ±0.5 rad, flattened to 0.42 of their width, with electrons circling in
    // opposite directions.
    floatArrayOf(-0.5f, 0.5f).forEachIndexed { e, tilt ->
        val dir = if (e == 0) 1f else -1f
        rotate(tilt * 57.29578f, centre) {
            drawOval(
                paint.bodyColor.copy(alpha = 0.4f),
                topLeft = Offset(centre.x - r, centre.y - r * 0.42f),
                size = Size(2f * r, 2f * r * 0.42f),
                style = Stroke(base * 0.32f)
            )
            // Electrons: bright head plus fading trail.
            for (j in 0 until 2) {
                // Each orbit has two electrons half a turn apart, and the second orbit is a
                // quarter turn ahead.
                val head = (phase * dir + j * 0.5f + e * 0.25f) * 6.2831855f
                for (k in 0 until 9) {
                    val t = k.toFloat()
                    // Trail points sit 0.075 rad behind the head, against the direction of motion.
                    // Size drops to 0.54 × base at t = 8.
                    val angle = head - 0.075f * t * dir
                    val pos = centre + Offset(cos(angle) * r, sin(angle) * r * 0.42f)
                    if (k == 0) {
                        blob(paint.white, pos, base * 2.2f, 0.55f)
                        drawCircle(Color.White, base * 0.45f, pos)
                    } else {
                        blob(paint.hot, pos, base * (1.5f - 0.12f * t), (1f - t / 9f) * 0.45f)
                    }
                }
            }
        }
    }
    ring(centre, radius + base * 0.35f, base * 0.6f, paint.hotColor.copy(alpha = 0.8f))
}

// --- Vortex — spiral arms -------------------------------------------------
private fun DrawScope.drawVortexFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 0.5f
    belt(paint.deep, centre, r + base * 1.2f, phase, 20, 63, base * 3.4f, 0.20f,
        spread = base * 0.8f, speed = 0.05f, wobble = 0.14f, flicker = 0.2f)
    for (k in 0 until 4) {
        val start = k / 4f * 6.2831855f + phase * 6.2831855f
        // Stroke as fading segments (Canvas paths do not fade along their length).
        for (s in 0 until 22) {
            val t0 = s.toFloat() / 22
            val t1 = (s + 1).toFloat() / 22
            // Each arm winds 1.7 rad while moving outward by 3.4 × base. It switches from hot to
            // body colour halfway along.
            val a = polar(centre, r + t0 * base * 3.4f, t0 * 1.7f + start)
            val b = polar(centre, r + t1 * base * 3.4f, 1.7f * t1 + start)
            val fade = 1f - t0
            line(a, b, base * (1.1f * fade + 0.15f),
                (if (t0 < 0.5f) paint.hotColor else paint.bodyColor).copy(alpha = fade * 0.85f),
                StrokeCap.Round)
            if (s % 3 == 0) blob(paint.hot, a, base * 1.6f * fade, 0.25f * fade)
        }
    }
    ring(centre, r - base * 0.2f, base * 0.5f, paint.hotColor.copy(alpha = 0.6f))
}

// --- Signal — concentric rings travelling outward -----------------------
private fun DrawScope.drawSignalFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 0.45f
    for (w in 0 until 3) {
        // The three waves are a third of a cycle apart. Travel stays in [0, 1) only for
        // non-negative phase.
        val travel = (phase + w / 3f) % 1f
        // Fades from 1 at the base ring to 0 at r + 4.6 × base.
        val pop = (1f - travel).pow(1.7f)
        val wr = r + travel * base * 4.6f
        belt(paint.hot, centre, wr, phase, 26, 100 + w, base * 1.7f, 0.3f * pop, spread = base * 0.12f)
        ring(centre, wr, base * (0.9f - travel * 0.45f), paint.hotColor.copy(alpha = 0.8f * pop))
    }
    drawCircle(
        Brush.linearGradient(
            listOf(paint.bodyColor, paint.hotColor),
            start = Offset(centre.x - r, centre.y - r),
            end = Offset(centre.x + r, centre.y + r)
        ),
        r, centre, style = Stroke(base * 1.0f)
    )
    ring(centre, r, base * 0.3f, Color.White.copy(alpha = 0.5f))
}

// --- Fire ring ----------------------------------------------------------
private fun DrawScope.drawFireRingFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 1.1f
    val deep = paint.deep
    // Layers are drawn deep → body → hot → core, so the hotter layers paint over the cooler ones.
    belt(deep, centre, r + base * 1.6f, phase, 26, 3, base * 4.2f, 0.18f,
        spread = base * 1.6f, speed = 0.10f, wobble = 0.25f, flicker = 0.35f)
    belt(paint.body, centre, r + base * 0.5f, phase, 32, 9, base * 2.9f, 0.30f,
        spread = base * 1.1f, speed = 0.16f, wobble = 0.20f, flicker = 0.45f)
    belt(paint.hot, centre, r, phase, 36, 17, base * 1.9f, 0.42f,
        spread = base * 0.55f, speed = 0.22f, wobble = 0.14f, flicker = 0.5f)
    belt(paint.core, centre, r - base * 0.2f, phase, 28, 25, base * 1.1f, 0.5f,
        spread = base * 0.3f, speed = 0.26f, wobble = 0.10f, flicker = 0.55f)
    // Flame tongues: wisps rising off the ring.
    for (i in 0 until 7) {
        val side = noise(i * 2.3f, 5)
        // -π/2 points straight up because +y is down. Tongues spread up to ±1.5 rad to either side
        // of it.
        val lane = -PI.toFloat() / 2f + side * 1.5f
        // Each tongue restarts every 1/1.3 of a phase cycle, and the tongues are staggered by
        // sevenths.
        val rise = (phase * 1.3f + i / 7f) % 1f
        wisp(paint.hot, centre, r, lane, if (side > 0f) 1f else -1f,
            base * (2.2f + 3.4f * rise),
            base * 1.5f, (1f - rise) * 0.38f)
    }
    ring(centre, r - base * 0.35f, base * 0.42f, paint.coreColor.copy(alpha = 0.85f))
}

// --- Neon bloom ----------------------------------------------------------
private fun DrawScope.drawNeonBloomFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 1.0f
    // Glow size pulses between 0.7 and 1.0 × base once per phase cycle.
    val breath = 0.85f + 0.15f * sin(phase * 6.2831855f)
    belt(paint.deep, centre, r, phase, 28, 4, base * 5.2f * breath, 0.18f,
        spread = base * 0.5f, speed = 0.06f, wobble = 0.10f, flicker = 0.2f)
    belt(paint.body, centre, r, phase, 32, 12, base * 3.1f * breath, 0.26f,
        spread = base * 0.4f, speed = 0.09f, wobble = 0.10f, flicker = 0.25f)
    belt(paint.hot, centre, r, phase, 34, 21, base * 1.6f, 0.34f,
        spread = base * 0.22f, speed = 0.12f, wobble = 0.08f, flicker = 0.28f)
    ring(centre, r, base * 0.55f, paint.coreColor.copy(alpha = 0.75f))
    ring(centre, r, base * 0.22f, Color.White.copy(alpha = 0.95f))
}
