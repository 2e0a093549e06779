/*
 * Draws animated cosmetic decoration with Compose canvases: effect frames around an avatar, and
 * full-area background skins with an optional dark scrim under content. Each public composable
 * runs an infinite, linear 0→1 phase whose period comes from `periodMs` for the chosen style. It
 * remembers a small set of gradient brushes per colour pair, and on every frame dispatches on the
 * style enum to one private `DrawScope` painter. Painters are composed from shared primitives:
 * soft unit-radius blobs placed by translate and scale, streaks, rings, and belts of
 * noise-scattered blobs. All scatter comes from the deterministic `noise` function, so layouts
 * stay fixed between frames and only `phase` moves them.
 */
package com.alsarix.client.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.foundation.background
import androidx.compose.ui.graphics.drawscope.withTransform


private const val HALF_PI = (PI / 2).toFloat()
private const val TAU = (PI * 2).toFloat()
/**
 * Multiplying radians by DEGREES gives degrees, the unit Compose's `rotate` and `drawArc` take,
 * and DEG_TO_RAD converts back; for example TAU * DEGREES = 360.
 */
private const val DEGREES = (180.0 / PI).toFloat()
private const val DEG_TO_RAD = (PI / 180.0).toFloat()

// ── Avatar frames ────────────────────────────────────────────────────────────
/**
 * Wraps [content] (the avatar) inside an animated frame of the given [style].
 * Geometry is normalized to [frameSize]: the picture takes the centre, and the
 * frame is drawn on a canvas [GLOW_SPAN] times larger so its glow can spill
 * past the box.
 */
@Composable
fun CosmeticFrame(
    style: FrameStyle,
    colorA: Color,
    colorB: Color,
    frameSize: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The phase restarts from 0 after reaching 1, so a painter whose picture at phase 1 differs
    // from phase 0 shows a jump once per period. For example BOLT restarts every 1400 ms.
    val transition = rememberInfiniteTransition(label = "cosmetic-frame")
    // `phase` is a delegated State read inside the Canvas lambda, so each animation tick only
    // re-runs the drawing, not this composable.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(periodMs(style), easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase"
    )
    // The brushes are rebuilt only when either colour changes, not on every animation frame.
    val paint = rememberFramePaint(colorA, colorB)

    // The Box keeps the layout footprint at exactly `frameSize`, centring both the oversized
    // canvas and the avatar content.
    Box(modifier = modifier.size(frameSize), contentAlignment = Alignment.Center) {
        // `requiredSize` overrides the parent constraint, so the canvas is 1.7 times the Box and
        // overflows it evenly on all sides. For a 60 dp frame the canvas is 102 dp, leaving 21 dp
        // of room on each side for glow.
        Canvas(modifier = Modifier.requiredSize(frameSize * GLOW_SPAN)) {
            val centre = center
            // The picture radius is 41% of the frame side, and the stroke unit is 6.2% of it, with
            // a floor of 1.6 dp. At density 1 a 100 dp frame gives radius 41 px and width 6.2 px.
            // A 20 dp frame would give 1.24 px, which the floor lifts to 1.6 px.
            val radius = frameSize.toPx() * PICTURE_RATIO
            val width = (frameSize.toPx() * STROKE_UNIT).coerceAtLeast(MIN_UNIT.dp.toPx())
            // The `when` is exhaustive over FrameStyle, so adding a style without a branch fails
            // to compile. VIP_REGALIA is the one branch that receives the frame side in pixels
            // instead of the stroke width and takes no paint.
            when (style) {
                FrameStyle.FLAT -> drawFlatFrame(centre, radius, width, paint)
                FrameStyle.BOLT -> drawBoltFrame(phase, centre, radius, width, paint)
                FrameStyle.VORTEX -> drawVortexFrame(phase, centre, radius, width, paint)
                FrameStyle.ORBIT -> drawOrbitFrame(phase, centre, radius, width, paint)
                FrameStyle.SIGNAL -> drawSignalFrame(phase, centre, radius, width, paint)
                FrameStyle.FIRERING -> drawFireRingFrame(phase, centre, radius, width, paint)
                FrameStyle.NEONBLOOM -> drawNeonBloomFrame(phase, centre, radius, width, paint)
                FrameStyle.DUALSMOKE -> drawDualSmokeFrame(phase, centre, radius, width, paint)
                FrameStyle.BLUEFLAME -> drawBlueFlameFrame(phase, centre, radius, width, paint)
                FrameStyle.NEBULA -> drawNebulaFrame(phase, centre, radius, width, paint)
                FrameStyle.PLASMA -> drawPlasmaFrame(phase, centre, radius, width, paint)
                FrameStyle.MOLTEN -> drawMoltenFrame(phase, centre, radius, width, paint)
                FrameStyle.FROST -> drawFrostFrame(phase, centre, radius, width, paint)
                FrameStyle.LVL_SPARK -> drawLevelSpark(phase, centre, radius, width, paint)
                FrameStyle.LVL_COMET -> drawLevelComet(phase, centre, radius, width, paint)
                FrameStyle.LVL_TWIN -> drawLevelTwin(phase, centre, radius, width, paint)
                FrameStyle.LVL_EMBER -> drawLevelEmber(phase, centre, radius, width, paint)
                FrameStyle.LVL_CROWN -> drawLevelCrown(phase, centre, radius, width, paint)
                FrameStyle.LVL_ORBIT -> drawLevelOrbit(phase, centre, radius, width, paint)
                FrameStyle.LVL_PLASMA -> drawLevelPlasma(phase, centre, radius, width, paint)
                FrameStyle.LVL_NEBULA -> drawLevelNebula(phase, centre, radius, width, paint)
                FrameStyle.LVL_SUPERNOVA -> drawLevelSupernova(phase, centre, radius, width, paint)
                FrameStyle.LVL_LEGEND -> drawLevelLegend(phase, centre, radius, width, paint)
                FrameStyle.VIP_REGALIA -> drawVipRegalia(phase, centre, radius, frameSize.toPx())
            }
        }
        // `content` is declared after the Canvas, so the avatar is drawn on top of the frame and
        // only the parts of the effect outside the picture stay visible.
        content()
    }
}

@Composable
private fun rememberFramePaint(a: Color, b: Color): FramePaint {
    // The nine arguments are five soft-blob brushes (`a` darkened 55% toward black, `a`, `b`, `b`
    // lightened 62% toward white, and plain white), followed by the four tinted colours as plain
    // `Color` values for strokes and gradients.
    return remember(a, b) {
        FramePaint(
            softBlob(lerp(a, Color.Black, 0.55f)),
            softBlob(a),
            softBlob(b),
            softBlob(lerp(b, Color.White, 0.62f)),
            softBlob(Color.White),
            lerp(a, Color.Black, 0.55f),
            a,
            b,
            lerp(b, Color.White, 0.62f)
        )
    }
}

/**
 * The gradient lives on a unit disc at the origin, opaque at the centre, 40% alpha at 0.42 of the
 * radius and transparent at the edge. It only reads correctly when drawn through `blob` or
 * `streak`, which move and scale that disc into place.
 */
private fun softBlob(color: Color) = Brush.radialGradient(
    0f to color,
    0.42f to color.copy(alpha = 0.4f),
    1f to Color.Transparent,
    center = Offset.Zero,
    radius = 1f
)

/**
 * Draws the unit-radius [brush] at [at], scaled to [radius] and stretched
 * vertically by [stretchY], faded to [alpha]. Nothing is drawn when the blob
 * would be invisible or empty.
 */
private fun DrawScope.blob(
    brush: Brush,
    at: Offset,
    radius: Float,
    alpha: Float,
    stretchY: Float = 1f
) {
    // Alphas at or below 0.004 and non-positive radii draw nothing, which also avoids a zero scale
    // in the transform below.
    if (alpha <= 0.004f || radius <= 0f) return
    val canvas = drawContext.canvas
    val transform = drawContext.transform
    val saved = drawContext.size
    // The translate and scale go onto the shared canvas, so they must be undone in `finally`.
    // Otherwise every later draw in the frame would inherit them.
    canvas.save()
    try {
        transform.translate(at.x, at.y)
        // Scaling the unit circle by (radius, radius * stretchY) turns it into an ellipse. For
        // example radius 10 with stretchY 2.2 gives a blob 20 wide and 44 tall.
        transform.scale(radius, radius * stretchY, Offset.Zero)
        drawCircle(brush, radius = 1f, center = Offset.Zero, alpha = alpha.coerceAtMost(1f))
    } finally {
        canvas.restore()
        // The draw size is put back together with the canvas state, so later draws see the same
        // bounds as before the call.
        drawContext.size = saved
    }
}

/** Symmetric streak; length along its own x, width along y, rotated by [radians]. */
private fun DrawScope.streak(
    brush: Brush,
    at: Offset,
    length: Float,
    width: Float,
    radians: Float,
    alpha: Float
) {
    if (alpha <= 0.004f || width <= 0f) return
    val canvas = drawContext.canvas
    val transform = drawContext.transform
    val saved = drawContext.size
    canvas.save()
    try {
        transform.translate(at.x, at.y)
        // The rotation is applied before the scale. The ellipse is therefore stretched along its
        // own axes first and then turned, so `length` always lies along the `radians` direction.
        transform.rotate(radians * DEGREES, Offset.Zero)
        // The unit circle becomes an ellipse with half-axes `length` and `width`, so the full
        // streak is twice `length` long.
        transform.scale(length, width, Offset.Zero)
        drawCircle(brush, radius = 1f, center = Offset.Zero, alpha = alpha.coerceAtMost(1f))
    } finally {
        canvas.restore()
        drawContext.size = saved
    }
}

/**
 * Canvas side relative to the frame box; the 0.35 frame-size margin on each side bounds how far
 * any effect can reach before it is clipped.
 */
private const val GLOW_SPAN = 1.7f
/**
 * With 0.41 the picture's diameter is 82% of the frame box.
 */
private const val PICTURE_RATIO = 0.41f
private const val STROKE_UNIT = 0.062f
/**
 * Measured in dp, and converted to pixels at draw time as the lower bound for the stroke width.
 */
private const val MIN_UNIT = 1.6f
private const val VORTEX_ARMS = 4
private const val VORTEX_STEPS = 22
private const val WISP_STEPS = 10

/**
 * Ring of [count] soft blobs around [centre], scattered by noise and optionally
 * drifting, wobbling and flickering with [phase].
 */
private fun DrawScope.belt(
    brush: Brush, centre: Offset, radius: Float, phase: Float,
    count: Int, seed: Int, size: Float, alpha: Float,
    spread: Float = 0f, speed: Float = 0f, wobble: Float = 0f, flicker: Float = 0f
) {
    // Each blob gets three independent noise values from the same index with different seeds: n1
    // pushes it radially, n2 sets its size and flicker rate, and n3 shifts its angle.
    for (i in 0 until count) {
        val n1 = noise(i * 1.7f, seed)
        val n2 = noise(i * 3.1f, seed + 11)
        val n3 = noise(i * 5.3f, seed + 23)
        // The angle combines even spacing, `speed` turns per cycle and a fixed noise offset. For
        // example, with 20 blobs, i = 5 sits a quarter turn round; with speed 0.06 it has moved a
        // further 0.06 turn when phase reaches 1.
        val angle = i.toFloat() / count * TAU + phase * TAU * speed + n3 * wobble
        val distance = radius + n1 * spread
        val twinkle = if (flicker > 0f)
            // The factor swings between 1 - flicker and 1. With flicker 0.3 each blob dims to 70%
            // and back, at a rate between 0.4 and 2.4 times per cycle set by n2.
            1f - flicker + flicker * (0.5f + 0.5f * sin(phase * TAU * (1.4f + n2) + i * 2.1f))
        else 1f
        // Because |n2| lies in [0, 1], blob radii range from 0.55 to 1.3 times `size`.
        val s = size * (0.55f + 0.75f * abs(n2))
        blob(brush, centre + Offset(cos(angle) * distance, sin(angle) * distance), s, alpha * twinkle)
    }
}

private fun DrawScope.ring(centre: Offset, radius: Float, width: Float, color: Color) {
    // A zero or negative radius is skipped rather than passed to `drawCircle`.
    if (radius <= 0f) return
    drawCircle(color, radius, centre, style = Stroke(width))
}

/** Arc in radians; +y is down, so positive angles sweep clockwise as drawn. */
private fun DrawScope.arc(
    centre: Offset, radius: Float, start: Float, sweep: Float,
    width: Float, color: Color, cap: StrokeCap = StrokeCap.Butt
) {
    if (radius <= 0f) return
    drawArc(
        color, start * DEGREES, sweep * DEGREES, false,
        topLeft = Offset(centre.x - radius, centre.y - radius),
        size = Size(2 * radius, 2 * radius),
        style = Stroke(width, cap = cap)
    )
}

private fun DrawScope.line(
    a: Offset, b: Offset, width: Float, color: Color,
    cap: StrokeCap = StrokeCap.Butt
) = drawLine(color, a, b, width, cap)

/**
 * Angle 0 points to +x (right), and with screen y growing downward π/2 points straight down and
 * -π/2 straight up.
 */
private fun polar(centre: Offset, radius: Float, angle: Float): Offset =
    centre + Offset(radius * cos(angle), radius * sin(angle))

/** Deterministic pseudo-random value in [-1, 1] for the given index and seed. */
private fun noise(index: Float, seed: Int): Float {
    // Takes the fractional part of a large multiple of a sine, which lies in [0, 1), then maps it
    // linearly to [-1, 1). A fraction of 0.25 gives -0.5. The same index and seed always return
    // the same value, which keeps every scatter in this file identical from frame to frame.
    val v = sin(index * 127.1 + seed * 311.7) * 43758.5453
    return (2.0 * (v - floor(v)) - 1.0).toFloat()
}

// =======================================================================
//  FRAMES
// =======================================================================

// --- Flat -------------------------------------------------------------------
private fun DrawScope.drawFlatFrame(centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    // The frame ring sits half a stroke unit outside the picture edge. The translucent 1.4-unit
    // halo is centred 0.7 unit further out, so its inner edge meets the main ring's centreline.
    val r = radius + base * 0.5f
    ring(centre, r + base * 0.7f, base * 1.4f, paint.bodyColor.copy(alpha = 0.10f))
    // The gradient runs along the diagonal of the ring's bounding square, body colour at the
    // top-left and hot colour at the bottom-right.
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
    val r = radius + base * 1.3f
    // Two slowly turning, flickering belts give the bolt a glow; their seeds only fix the scatter
    // pattern.
    belt(paint.deep, centre, r, phase, 22, 81, base * 3.8f, 0.22f,
        spread = base * 0.8f, speed = 0.06f, wobble = 0.14f, flicker = 0.3f)
    belt(paint.hot, centre, r, phase, 20, 87, base * 2.0f, 0.2f,
        spread = base * 0.5f, speed = 0.09f, wobble = 0.10f, flicker = 0.35f)

    // The seed changes 14 times per cycle, so the whole jagged shape jumps to a new form every
    // 1/14 of the period (100 ms at the 1400 ms BOLT period) instead of moving smoothly.
    val discharge = floor(phase * 14f).toInt()

    // Point k of the jagged ring (72 steps per turn); shift moves along the noise, amp scales the jitter.
    fun at(k: Int, shift: Int, amp: Float): Offset {
        val t = k.toFloat()
        val n = noise(t * 0.91f + shift, discharge)
        // Raising |n| to the power 2.4 while keeping its sign flattens small noise and keeps large
        // spikes. For example n = 0.5 becomes about 0.19, and n = 0.9 becomes about 0.78, before
        // scaling by amp times the stroke unit.
        val off = sign(n) * abs(n).pow(2.4f) * base * amp
        return polar(centre, r + off, t / 72f * TAU)
    }

    val path = Path()
    // 73 points cover one full turn, k = 72 landing back at angle TAU. A hot blob is placed on
    // every even point, 37 in all.
    for (k in 0..72) {
        val p = at(k, 0, 1.5f)
        if (k == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        if (k % 2 == 0) blob(paint.hot, p, base * 1.6f, 0.22f)
    }
    path.close()
    drawPath(path, paint.hotColor.copy(alpha = 0.95f), style = Stroke(base * 0.75f))
    // Bright filament tracing a 12-point stretch of the bolt.
    val filament = Path()
    // The filament start is a noise-chosen index in [0, 60). For example noise 0.2 gives 0.6 * 60
    // = 36, so points 36 to 47 are traced. Because it calls `at` with the same shift and
    // amplitude, it lies exactly on the bolt it highlights.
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
    // The two ellipses are tilted by ±0.5 rad. The first orbit's electrons run with phase, the
    // second's run backwards.
    floatArrayOf(-0.5f, 0.5f).forEachIndexed { e, tilt ->
        val dir = if (e == 0) 1f else -1f
        // `rotate` takes degrees, hence the conversion. Everything inside, including the electron
        // positions, is computed on an untilted ellipse and turned by this transform.
        rotate(tilt * DEGREES, centre) {
            drawOval(
                paint.bodyColor.copy(alpha = 0.4f),
                topLeft = Offset(centre.x - r, centre.y - r * 0.42f),
                size = Size(2f * r, 2f * r * 0.42f),
                style = Stroke(base * 0.32f)
            )
            // Electrons: bright head plus fading trail.
            for (j in 0 until 2) {
                // Two electrons per orbit sit half a turn apart, and the second orbit is shifted a
                // further quarter turn. One full lap takes one animation cycle.
                val head = (phase * dir + j * 0.5f + e * 0.25f) * TAU
                for (k in 0 until 9) {
                    val t = k.toFloat()
                    // Each trail point steps 0.075 rad back against the direction of travel, so
                    // the eight trail points span 0.6 rad behind the head.
                    val angle = head - 0.075f * t * dir
                    val pos = centre + Offset(cos(angle) * r, sin(angle) * r * 0.42f)
                    if (k == 0) {
                        blob(paint.white, pos, base * 2.2f, 0.55f)
                        drawCircle(Color.White, base * 0.45f, pos)
                    } else {
                        // The trail shrinks from 1.38 to 0.54 stroke units and fades from 0.4
                        // alpha at k = 1 to 0.05 at k = 8.
                        blob(paint.hot, pos, base * (1.5f - 0.12f * t), (1f - t / 9f) * 0.45f)
                    }
                }
            }
        }
    }
    // The inner ring hugs the picture edge, inside both tilted ellipses.
    ring(centre, radius + base * 0.35f, base * 0.6f, paint.hotColor.copy(alpha = 0.8f))
}

// --- Vortex — spiral arms -------------------------------------------------
private fun DrawScope.drawVortexFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 0.5f
    belt(paint.deep, centre, r + base * 1.2f, phase, 20, 63, base * 3.4f, 0.20f,
        spread = base * 0.8f, speed = 0.05f, wobble = 0.14f, flicker = 0.2f)
    for (k in 0 until VORTEX_ARMS) {
        // Four arms a quarter turn apart, each rotating one full turn per cycle, so phase 1
        // matches phase 0.
        val start = k / 4f * TAU + phase * TAU
        // Stroke as fading segments (Canvas paths do not fade along their length).
        for (s in 0 until VORTEX_STEPS) {
            val t0 = s.toFloat() / VORTEX_STEPS
            val t1 = (s + 1).toFloat() / VORTEX_STEPS
            // Along each arm, radius grows by 3.4 stroke units while the angle advances 1.7 rad,
            // which makes the spiral. Both ends of a segment use the same formula, so consecutive
            // segments join.
            val a = polar(centre, r + t0 * base * 3.4f, t0 * 1.7f + start)
            val b = polar(centre, r + t1 * base * 3.4f, 1.7f * t1 + start)
            val fade = 1f - t0
            // The width tapers from 1.25 units at the root toward 0.15, and alpha fades linearly
            // to 0 at the tip. The inner half of each arm uses the hot colour, the outer half the
            // body colour.
            line(a, b, base * (1.1f * fade + 0.15f),
                (if (t0 < 0.5f) paint.hotColor else paint.bodyColor).copy(alpha = fade * 0.85f),
                StrokeCap.Round)
            // Blobs are added at s = 0, 3, ..., 21, eight per arm, each shrinking with the fade.
            if (s % 3 == 0) blob(paint.hot, a, base * 1.6f * fade, 0.25f * fade)
        }
    }
    ring(centre, r - base * 0.2f, base * 0.5f, paint.hotColor.copy(alpha = 0.6f))
}

// --- Signal — concentric rings travelling outward -----------------------
private fun DrawScope.drawSignalFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 0.45f
    for (w in 0 until 3) {
        // Three waves staggered by a third of a cycle. Each travels from the ring outward and
        // wraps back to 0, so one is always being emitted.
        val travel = (phase + w / 3f) % 1f
        // `pop` fades each wave as it expands: 1 at the ring, about 0.31 halfway and 0 at the
        // outer limit, so the wrap back to radius r happens at zero alpha.
        val pop = (1f - travel).pow(1.7f)
        // The wave radius grows by up to 4.6 stroke units, and its stroke thins from 0.9 to 0.45
        // units over the same travel.
        val wr = r + travel * base * 4.6f
        // Seeds 100, 101 and 102 give each wave its own blob scatter.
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
    // Four belts from the outermost and broadest (deep) to the innermost and brightest (core).
    // Each inner layer is smaller, busier and turns faster, from 0.10 to 0.26 turns per cycle.
    belt(paint.deep, centre, r + base * 1.6f, phase, 26, 3, base * 4.2f, 0.18f,
        spread = base * 1.6f, speed = 0.10f, wobble = 0.25f, flicker = 0.35f)
    belt(paint.body, centre, r + base * 0.5f, phase, 32, 9, base * 2.9f, 0.30f,
        spread = base * 1.1f, speed = 0.16f, wobble = 0.20f, flicker = 0.45f)
    belt(paint.hot, centre, r, phase, 36, 17, base * 1.9f, 0.42f,
        spread = base * 0.55f, speed = 0.22f, wobble = 0.14f, flicker = 0.5f)
    belt(paint.core, centre, r - base * 0.2f, phase, 28, 25, base * 1.1f, 0.5f,
        spread = base * 0.3f, speed = 0.26f, wobble = 0.10f, flicker = 0.55f)
    // Flame tongues: wisps rising off the ring.
    for (i in 0 until 7) {
        // Each tongue's side is fixed by noise, so tongues always rise from the same places.
        val side = noise(i * 2.3f, 5)
        // Lanes are centred on -π/2, the top of the ring, and spread up to ±1.5 rad to either
        // side.
        val lane = -PI.toFloat() / 2f + side * 1.5f
        // Each tongue grows 1.3 times per cycle, staggered by sevenths. Its length runs from 2.2
        // to 5.6 stroke units while its alpha falls to zero, so the wrap back to a short tongue is
        // invisible.
        val rise = (phase * 1.3f + i / 7f) % 1f
        // The bend direction follows the lane's side, so tongues left of the top curl left and
        // those right of it curl right.
        wisp(paint.hot, centre, r, lane, if (side > 0f) 1f else -1f,
            base * (2.2f + 3.4f * rise),
            base * 1.5f, (1f - rise) * 0.38f)
    }
    ring(centre, r - base * 0.35f, base * 0.42f, paint.coreColor.copy(alpha = 0.85f))
}

// --- Neon bloom ----------------------------------------------------------
private fun DrawScope.drawNeonBloomFrame(phase: Float, centre: Offset, radius: Float, base: Float, paint: FramePaint) {
    val r = radius + base * 1.0f
    // `breath` oscillates between 0.7 and 1.0 once per cycle and scales only the two outer belts,
    // so the glow swells while the hot belt and rings stay fixed.
    val breath = 0.85f + 0.15f * sin(phase * TAU)
    belt(paint.deep, centre, r, phase, 28, 4, base * 5.2f * breath, 0.18f,
        spread = base * 0.5f, speed = 0.06f, wobble = 0.10f, flicker = 0.2f)
    belt(paint.body, centre, r, phase, 32, 12, base * 3.1f * breath, 0.26f,
        spread = base * 0.4f, speed = 0.09f, wobble = 0.10f, flicker = 0.25f)
    belt(paint.hot, centre, r, phase, 34, 21, base * 1.6f, 0.34f,
        spread = base * 0.22f, speed = 0.12f, wobble = 0.08f, flicker = 0.28f)
    // A wide translucent core-colour ring under a thin near-opaque white one gives a bright line
    // with a coloured rim.
    ring(centre, r, base * 0.55f, paint.coreColor.copy(alpha = 0.75f))
    ring(centre, r, base * 0.22f, Color.White.copy(alpha = 0.95f))
}

@Composable
fun CosmeticSkin(
    style: SkinStyle,
    primary: Color,
    secondary: Color,
    modifier: Modifier = Modifier
) {
    // Same 0→1 looping phase as the frame, with the period chosen per skin style.
    val transition = rememberInfiniteTransition(label = "cosmetic-skin")
    // The State object itself is kept, not its value, so it can be passed into the draw lambda and
    // read there at draw time.
    val phase = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(periodMs(style), easing = LinearEasing), RepeatMode.Restart),
        label = "phase"
    )
    val paint = rememberSkinPaint(primary, secondary)

    // The remembered lambda only captures stable objects, the State included, so it is rebuilt
    // only when style or colours change. The animated value is read inside `cosmeticSkinDraw` on
    // each draw, which triggers redraws without recomposition.
    val painter: DrawScope.() -> Unit = remember(style, primary, secondary, paint, phase) {
        {
            cosmeticSkinDraw(style, primary, secondary, paint, phase, this)
        }
    }

    Canvas(modifier = modifier, onDraw = painter)
}

// Smoke in two colours, one per half of the ring, with wisps trailing off it.
private fun DrawScope.drawDualSmokeFrame(
    p: Float,
    centre: Offset,
    r: Float,
    w: Float,
    paint: FramePaint
) {
    // `base` here is the ring radius, one stroke unit outside the picture.
    val base = r + w * 1.0f
    // TAU is 2π, so spin makes one full turn per animation cycle.
    val spin = p * TAU

    for (j in 0 until 44) {
        // 44 blobs spaced evenly, the whole ring turning 0.12 turn per cycle.
        val angle = j / 44f * TAU + spin * 0.12f
        val n1 = noise(j * 1.7f, seed = 6)
        val n2 = noise(j * 3.1f, seed = 14)
        val n3 = noise(j * 5.3f, seed = 22)
        // `facing` is the cosine of the angle from π/4, which points down-right on screen. It is
        // positive on the half of the ring around that direction, which takes the body brush,
        // while the opposite half takes the hot brush.
        val facing = cos(angle - 0.7853982f)
        val warm = if (facing > 0) paint.body else paint.hot
        // Each blob pulses between 0.2 and 1.0 of its alpha at its own rate and offset.
        val breathe = 0.6f + 0.4f * sin(spin * (1.2f + n2) + j * 1.9f)
        blob(
            warm,
            polar(centre, base + n1 * w * 1.5f, angle + n3 * 0.22f),
            w * (2.4f + abs(n2) * 2.6f) * (0.6f + 0.4f * abs(facing)),
            (0.1f + 0.2f * abs(facing)) * breathe
        )
    }

    repeat(5) { i ->
        val n = noise(i * 3.7f, seed = 31)
        // `crest` lies in [-π, π), and the wisp curls toward the sign of the same noise.
        val crest = n * PI.toFloat()
        val side = if (n > 0) 1f else -1f
        // The wisp's brush uses the same facing test as the blobs, so each wisp matches the smoke
        // half it leaves from.
        wisp(if (cos(crest - 0.7853982f) > 0) paint.body else paint.hot, centre, base, crest, side, w * 4.4f, w * 1.7f, 0.3f)
    }

    ring(centre, base, w * 0.3f, Color.White.copy(alpha = 0.85f))
    ring(centre, base, w * 0.9f, Color.White.copy(alpha = 0.1f))
}

// Three counter-rotating flame belts with embers rising off the inner edge.
private fun DrawScope.drawBlueFlameFrame(
    p: Float,
    centre: Offset,
    r: Float,
    w: Float,
    paint: FramePaint
) {
    val base = r + 1.1f * w
    val outerSpread = w * 1.7f

    // The positional arguments after alpha are spread, speed, wobble and flicker. The negative
    // speeds make all three belts turn against the direction that positive speeds give elsewhere.
    belt(paint.deep, centre, base + outerSpread, p, 24, 2, w * 4.6f, 0.22f, outerSpread, -0.08f, 0.28f, 0.3f)
    belt(paint.body, centre, base + w * 0.4f, p, 32, 8, w * 3.0f, 0.26f, w * 1.2f, -0.13f, 0.22f, 0.42f)
    belt(paint.hot, centre, base, p, 36, 16, w * 1.8f, 0.34f, w * 0.6f, -0.18f, 0.15f, 0.48f)

    // Embers climb outward and fade as they go.
    for (i in 0 until 9) {
        // Each ember has a fixed angle in [-π, π) from noise, plus a shared drift of 0.3 turn per
        // cycle.
        val angle = noise(2.9f * i, seed = 44) * PI.toFloat() + TAU * p * 0.3f
        // Embers loop 1.6 times per cycle, staggered by ninths. Radius climbs from 0.2 units
        // inside the ring to 2.0 units outside, while size and alpha shrink to zero at the top.
        val t = (1.6f * p + i / 9f) % 1f
        blob(
            paint.core,
            polar(centre, base - 0.2f * w + t * w * 2.2f, angle),
            w * (0.9f - t * 0.4f),
            (1f - t) * 0.75f
        )
    }

    ring(centre, base - 0.3f * w, w * 0.38f, paint.coreColor.copy(alpha = 0.8f))
}

// Layered gas clouds with twinkling stars scattered through them.
private fun DrawScope.drawNebulaFrame(
    p: Float,
    centre: Offset,
    r: Float,
    w: Float,
    paint: FramePaint
) {
    val spread = 1.2f * w
    val base = r + spread

    // The positional arguments after alpha are spread, speed, wobble and flicker. The three belts
    // turn at 0.05, 0.08 and 0.11 turn per cycle.
    belt(paint.deep, centre, base + spread, p, 26, 5, w * 5.0f, 0.19f, w * 2.0f, 0.05f, 0.3f, 0.18f)
    belt(paint.body, centre, base, p, 28, 13, w * 3.0f, 0.22f, w * 1.3f, 0.08f, 0.24f, 0.22f)
    belt(paint.hot, centre, base - w * 0.3f, p, 24, 29, w * 2.1f, 0.2f, w * 1.0f, 0.11f, 0.2f, 0.26f)

    for (i in 0 until 24) {
        val n1 = noise(i * 1.3f, seed = 61)
        val n2 = noise(2.7f * i, seed = 67)
        val spin = TAU * p
        val twinkle = sin(spin * 2f + i * 1.7f) * 0.5f + 0.5f
        // Star alpha ranges from 0.3 up to 0.9, and radius from 0.1 to 0.23 stroke units. The star
        // ring turns 0.08 turn per cycle.
        drawCircle(
            color = Color.White.copy(alpha = 0.6f * twinkle * abs(n2) + 0.3f),
            radius = w * (twinkle * 0.13f + 0.1f),
            center = polar(centre, base + n1 * w * 2.0f, i / 24f * TAU + 0.08f * spin)
        )
    }

    ring(centre, base - 0.5f * w, w * 0.28f, paint.coreColor.copy(alpha = 0.55f))
}

// Plasma belts with jagged arcs that jump to new spots ten times per cycle.
private fun DrawScope.drawPlasmaFrame(
    p: Float,
    centre: Offset,
    r: Float,
    w: Float,
    paint: FramePaint
) {
    val base = r + 1.0f * w

    belt(paint.body, centre, base, p, 26, 7, w * 4.4f, 0.22f, w * 0.9f, 0.07f, 0.16f, 0.3f)
    belt(paint.hot, centre, base, p, 30, 15, w * 2.2f, 0.26f, w * 0.6f, 0.11f, 0.12f, 0.35f)

    // The arc seed changes ten times per cycle (every 260 ms at PLASMA's period), so arcs jump to
    // new spots instead of sliding.
    val seed = floor(10f * p).toInt()
    for (k in 0 until 3) {
        // Start angle is anywhere on the ring; sweep is between 1.1 and 2.5 rad.
        val start = (noise(5.1f * k, seed) * 0.5f + 0.5f) * TAU
        val sweep = abs(noise(2.3f * k, seed)) * 1.4f + 1.1f
        val path = Path()
        for (s in 0 until 19) {
            // Nineteen points, the last at s/18 = 1, span the whole sweep. Each point is pushed in
            // or out by up to 0.9 stroke unit, and the 11 * k term gives each arc its own stretch
            // of noise.
            val point = polar(centre, noise(s * 0.8f + 11f * k, seed) * w * 0.9f + base, s / 18f * sweep + start)
            if (s == 0) {
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
        }
        drawPath(
            path = path,
            color = paint.coreColor.copy(alpha = 0.75f - k * 0.18f),
            style = Stroke(width = w * 0.3f)
        )
    }

    ring(centre, base, 0.24f * w, Color.White.copy(alpha = 0.55f))
}

// Molten rim with a gradient stroke and glowing spots pulsing along it.
private fun DrawScope.drawMoltenFrame(
    p: Float,
    centre: Offset,
    r: Float,
    w: Float,
    paint: FramePaint
) {
    val base = r + 1.2f * w

    belt(paint.deep, centre, base + w * 1.3f, p, 22, 33, w * 4.0f, 0.24f, w * 1.0f, 0.04f, 0.14f, 0.18f)
    belt(paint.body, centre, base, p, 28, 41, w * 2.8f, 0.42f, w * 0.5f, 0.06f, 0.1f, 0.2f)

    // The gradient goes deep, hot, deep along the diagonal, so the rim is brightest across the
    // middle band and darker at the top-left and bottom-right.
    drawCircle(
        brush = Brush.linearGradient(
            colors = listOf(paint.deepColor, paint.hotColor, paint.deepColor),
            start = Offset(centre.x - base, centre.y - base),
            end = Offset(centre.x + base, centre.y + base)
        ),
        radius = base,
        center = centre,
        style = Stroke(width = w * 1.5f)
    )

    for (i in 0 until 14) {
        val spin = TAU * p
        // Negative halves of the sine are clamped to 0. Each spot is then hidden for half of its
        // pulse, since a zero alpha makes `blob` return early.
        val glow = sin(spin * 1.5f + i * 1.3f).coerceAtLeast(0f)
        blob(
            paint.core,
            polar(centre, base, i / 14f * TAU + 0.09f * spin),
            w * (0.9f * glow + 0.8f),
            glow * 0.55f
        )
    }

    ring(centre, base + 0.72f * w, w * 0.22f, paint.coreColor.copy(alpha = 0.45f))
}

// An icy corona with spiky points around the arc.
private fun DrawScope.drawFrostFrame(
    p: Float,
    centre: Offset,
    r: Float,
    w: Float,
    paint: FramePaint
) {
    val base = r + w * 1.1f

    belt(paint.deep, centre, base + w * 0.8f, p, 24, 51, w * 4.0f, 0.18f, w * 1.2f, 0.05f, 0.2f, 0.2f)
    belt(paint.core, centre, base, p, 28, 57, w * 2.0f, 0.22f, w * 0.6f, 0.08f, 0.14f, 0.25f)

    // Ice spikes around the rim; each one flares as the phase sweeps past it.
    repeat(18) { i ->
        val angle = i / 18f * TAU
        // Every third spike is longer, 2.1 stroke units against 1.1.
        val lobes = if (i % 3 == 0) 2.1f else 1.1f
        val tip = w * lobes
        // Measures how far the spike's position round the ring, as a fraction of a turn, is from
        // the phase. The difference is wrapped into [-0.5, 0.5), so the turn boundary has no jump,
        // and scaled by 7, which clamps to 0 beyond 1/7 turn. For spike 0.5 at phase 0.45: (0.05 +
        // 1.5) % 1 - 0.5 = 0.05, and 1 - 0.35 gives 0.65.
        val sparkle = (1f - abs(((i / 18f) - p + 1.5f) % 1f - 0.5f) * 7f).coerceAtLeast(0f)

        val tipPoint = polar(centre, base + tip, angle)
        // The two base corners sit on the rim a fixed angle either side of the spike direction,
        // making a thin triangle.
        val left = polar(centre, base, angle - 0.1186824f)
        val right = polar(centre, base, angle + 0.1186824f)
        drawPath(
            path = Path().apply {
                moveTo(left.x, left.y)
                lineTo(tipPoint.x, tipPoint.y)
                lineTo(right.x, right.y)
                close()
            },
            color = paint.coreColor.copy(alpha = 0.16f + 0.55f * sparkle)
        )
        // The glow blob is added only near the sweep peak, while the triangle's alpha rises
        // smoothly from 0.16.
        if (sparkle > 0.4f) {
            blob(paint.white, tipPoint, w * 1.4f, 0.45f * sparkle)
        }
    }

    ring(centre, base, w * 0.34f, paint.coreColor.copy(alpha = 0.75f))
}

// Long wisps of smoke trailing out from the frame, blowing to each side.
private fun DrawScope.wisp(
    brush: Brush,
    centre: Offset,
    base: Float,
    angle: Float,
    side: Float,
    length: Float,
    span: Float,
    alpha: Float
) {
    // Ten blobs from the rim outward make one wisp.
    val steps = WISP_STEPS
    for (k in 0 until steps) {
        val t = k / steps.toFloat()
        val depth = base + t * length
        // The bend grows with t squared, so the wisp leaves the ring straight and curls sideways,
        // reaching about 0.93 rad at the last step (t = 0.9).
        val fan = angle + side * t * t * 1.15f
        // Radius falls from 1.25 to about 0.4 times `span`, and alpha falls with (1 - t)²,
        // reaching 1% of the start at the last step.
        blob(
            brush,
            polar(centre, depth, fan),
            span * (1.25f - t * 0.95f),
            alpha * (1f - t) * (1f - t)
        )
    }
}

// Draw block of the skin canvas: picks the painter for the style and feeds it the animation progress.
private fun cosmeticSkinDraw(
    style: SkinStyle,
    from: Color,
    to: Color,
    paint: SkinPaint,
    progress: State<Float>,
    scope: DrawScope,
): Unit = with(scope) {
    // `progress.value` is read here, inside the draw pass, so the State read schedules redraws for
    // the Canvas. FLAT does not read it and draws the unanimated gradient.
    when (style) {
        SkinStyle.FLAT -> skinBase(from, to, darken = 0f)
        SkinStyle.AURORA -> drawAuroraSkin(progress.value, from, to, paint)
        SkinStyle.WAVES -> drawWavesSkin(progress.value, from, to, paint)
        SkinStyle.STARS -> drawStarsSkin(progress.value, from, to, paint)
        SkinStyle.RAYS -> drawRaysSkin(progress.value, from, to, paint)
        SkinStyle.BUBBLES -> drawBubblesSkin(progress.value, from, to, paint)
        SkinStyle.NEBULA -> drawNebulaSkin(progress.value, from, to, paint)
        SkinStyle.EMBERS -> drawEmbersSkin(progress.value, from, to, paint)
        SkinStyle.NEONFOG -> drawNeonFogSkin(progress.value, from, to, paint)
        SkinStyle.GRID -> drawGridSkin(progress.value, from, to, paint)
        SkinStyle.SILK -> drawSilkSkin(progress.value, from, to, paint)
        SkinStyle.LIQUIDGOLD -> drawLiquidGoldSkin(progress.value, from, to, paint)
        SkinStyle.OBSIDIAN -> drawObsidianSkin(progress.value, from, to, paint)
        SkinStyle.SMOKEDGLASS -> drawSmokedGlassSkin(progress.value, from, to, paint)
        SkinStyle.VELVET -> drawVelvetSkin(progress.value, from, to, paint)
    }
}

// Brushes are cached per color pair so the skins don't rebuild gradients every frame.
@Composable
private fun rememberSkinPaint(from: Color, to: Color): SkinPaint = remember(from, to) {
    // Five brushes: soft blobs of both colours and white, and bokeh orbs of the second colour and
    // white.
    SkinPaint(
        softBlob(from),
        softBlob(to),
        softBlob(Color.White),
        bokehOrb(to),
        bokehOrb(Color.White),
    )
}

/**
 * The orb is dim in the middle and brightest just inside its edge, then cuts to transparent
 * between 0.93 and 1, giving a ring-rimmed bubble.
 */
private fun bokehOrb(color: Color): Brush = Brush.radialGradient(
    colorStops = arrayOf(
        0f to color.copy(alpha = 0.35f),
        0.72f to color.copy(alpha = 0.55f),
        0.93f to color,
        1f to Color.Transparent,
    ),
    center = Offset.Zero,
    radius = 1f,
)

private fun DrawScope.skinBase(from: Color, to: Color, darken: Float) {
    // The gradient runs corner to corner, `from` at top-left and `to` at bottom-right.
    drawRect(
        brush = Brush.linearGradient(
            colors = listOf(from, to),
            start = Offset.Zero,
            end = Offset(size.width, size.height),
        ),
    )
    // A flat black layer at `darken` alpha dims the whole gradient so the lighter effects stand
    // out; 0 skips it.
    if (darken > 0f) drawRect(Color.Black.copy(alpha = darken))
}

// --- Aurora: flowing ribbons of light ---------------------------------------
private fun DrawScope.drawAuroraSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.55f)
    val w = size.width
    val h = size.height
    val unit = size.minDimension
    // Four ribbons, even ones with the hot brush and odd ones with body, each starting a quarter
    // of the width apart.
    repeat(4) { ribbon ->
        val brush = if (ribbon % 2 == 0) paint.hot else paint.body
        // Ribbons drift at slightly different speeds, and the position wraps into [-0.25, 1.25) of
        // the width. For example ribbon 2 at p = 0.5: 0.4 * 0.5 + 0.5 = 0.7, so baseX = 0.45.
        val base = (0.3f + 0.05f * ribbon) * p + ribbon / 4f
        val baseX = base % 1.5f - 0.25f
        // Nine columns per ribbon, spaced over 0.42 of the shorter side and centred on baseX.
        for (i in 0..8) {
            val fi = i / 8f - 0.5f
            val sway = sin(p * 2f * PI.toFloat() + fi * 2.2f + ribbon * 1.7f) * unit * 0.10f
            val x = baseX * w + fi * unit * 0.42f + sway
            val y = h * (0.62f + 0.22f * sin(p * 2f * PI.toFloat() * 0.7f + i * 0.9f + ribbon))
            // Each column rises a fixed height between 0.34 and 0.5 of the canvas height, chosen
            // by noise.
            val lift = h * (0.34f + 0.16f * abs(noise(i.toFloat(), ribbon)))
            // Seven tall blobs stack from the column foot upward, leaning with the sway and fading
            // from 0.19 to about 0.045 alpha.
            repeat(7) { segment ->
                val t = segment / 6f
                val radius = unit * 0.075f
                blob(
                    brush = brush,
                    at = Offset(x + sway * 0.4f * t, y - lift * t),
                    radius = radius,
                    alpha = 0.17f * (1f - t * 0.85f) + 0.02f,
                    stretchY = 2.2f,
                )
            }
            blob(paint.white, Offset(x, y), unit * 0.085f, alpha = 0.10f, stretchY = 0.7f)
        }
    }
    // A wide flattened glow centred below the bottom edge lights the floor of the scene.
    blob(paint.hot, Offset(w * 0.5f, h * 1.1f), w * 0.7f, alpha = 0.14f, stretchY = 0.35f)
}

// --- Waves: layered hills drifting in parallax ------------------------------
private fun DrawScope.drawWavesSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.35f)
    val w = size.width
    val h = size.height
    val unit = size.minDimension
    val layers = 5
    // Layers are painted from 4 down to 0. Layer 0, with the highest baseline, is painted last
    // over the others.
    for (layer in layers - 1 downTo 0) {
        val depth = layer / (layers - 1f)
        val baseline = h * (0.30f + 0.62f * depth)
        // Nearer layers, lower on screen, get larger amplitude and faster drift.
        val amp = unit * (0.05f + 0.05f * depth)
        val speed = 0.7f + 0.5f * depth
        val phase = PI.toFloat() * 2f * p * speed + layer
        val steps = 26
        // Points run from 5% left of the canvas to 5% right of it in steps of w/26, about 29 of
        // them, so the filled shape covers both edges.
        val top = ArrayList<Offset>(30)
        var x = -w * 0.05f
        while (x <= w * 1.05f) {
            val y = baseline + amp * sin(x / w * 4.2f + phase)
            top.add(Offset(x, y))
            x += w / steps
        }
        val shade = Path()
        // The fill starts and ends 10 px below the bottom edge, so the closed shape covers
        // everything under the crest line.
        shade.moveTo(top.first().x, h + 10f)
        top.forEach { shade.lineTo(it.x, it.y) }
        shade.lineTo(w + 10f, h + 10f)
        shade.close()
        drawPath(
            shade,
            brush = Brush.verticalGradient(
                colors = listOf(Color.Black.copy(0.10f + 0.16f * depth), Color.Black.copy(0.30f + 0.30f * depth)),
                startY = baseline - amp,
                endY = h,
            ),
        )
        val crest = Path()
        crest.moveTo(top.first().x, top.first().y)
        for (i in 1 until top.size) crest.lineTo(top[i].x, top[i].y)
        drawPath(
            crest,
            color = to.copy(alpha = 0.55f - layer * 0.07f),
            style = Stroke(width = (unit * 0.012f).coerceAtLeast(1f)),
        )
        top.forEachIndexed { index, point ->
            if (index % 2 == 0) {
                // A flattened glow sits on every other crest point.
                blob(paint.hot, point, unit * 0.055f, alpha = 0.22f - 0.03f * layer, stretchY = 0.5f)
            }
        }
    }
}

// --- Stars: meteor shower over a quiet starfield ---------------------------
private fun DrawScope.drawStarsSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.7f)
    val w = size.width
    val h = size.height
    val unit = size.minDimension
    // soft nebula pooling along the band
    repeat(26) { i ->
        val t = i / 26f
        blob(
            paint.hot,
            Offset(w * (1.2f * t - 0.1f), h * (0.78f - 0.62f * t)),
            unit * 0.26f,
            alpha = 0.07f,
            stretchY = 0.62f,
        )
    }
    // twinkling stars
    repeat(110) { i ->
        val fi = i.toFloat()
        // Star positions are fixed noise values mapped to [0, 1) of the width and height.
        val sx = noise(fi * 1.1f, 7) * 0.5f + 0.5f
        val sy = noise(fi * 2.3f, 11) * 0.5f + 0.5f
        val randomness = noise(fi * 3.7f, 13)
        val twinkle = 0.5f + 0.5f * sin(p * 2f * PI.toFloat() * (1f + abs(randomness)) + fi * 1.9f)
        // Squaring the noise keeps most stars tiny. Radius ranges from 0.003 to 0.013 of the
        // shorter side.
        val radius = unit * (0.003f + 0.01f * randomness * randomness)
        val at = Offset(sx * w, sy * h)
        // Only stars with |noise| above 0.86 get a halo, and those are also the largest.
        if (abs(randomness) > 0.86f) blob(paint.white, at, radius * 7f, alpha = 0.30f * twinkle)
        drawCircle(color = Color.White.copy(alpha = 0.25f + 0.7f * twinkle), center = at, radius = radius * (0.6f + twinkle * 0.7f))
    }
    // a looping shooting star
    val cycle = p % 1f
    // The meteor is shown only in the first 16% of each cycle, about 1.9 s of the 12 s period, and
    // fades as it falls.
    if (cycle < 0.16f) {
        val fall = cycle / 0.16f
        val head = Offset(w * (0.15f + 0.75f * fall), h * (0.10f + 0.42f * fall))
        repeat(12) { i ->
            val t = i / 12f
            blob(
                paint.white,
                head - Offset(unit * 0.40f * t, unit * 0.22f * t),
                unit * 0.035f * (1f - t),
                alpha = 0.55f * (1f - fall) * (1f - t),
            )
        }
    }
}

// --- Rays: sunbeams slowly opening ------------------------------------------
private fun DrawScope.drawRaysSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.45f)
    val unit = size.minDimension
    // The rays fan from a point above the top edge near the left.
    val origin = Offset(size.width * 0.14f, -size.height * 0.12f)
    // The fan opens and closes by ±0.09 rad once per cycle.
    val open = sin(p * 2f * PI.toFloat()) * 0.09f
    repeat(11) { i ->
        val angle = 0.34f + 0.15f * i + open
        val flicker = 0.5f + 0.5f * sin(p * 2f * PI.toFloat() + i * 1.3f)
        val alpha = 0.10f + 0.11f * flicker
        val length = unit * (1.5f + 0.7f * abs(noise(i.toFloat(), 4)))
        val dir = Offset(cos(angle), sin(angle))
        // Each streak is centred half its length along the ray, and its ellipse reaches one length
        // either side of that centre. A thinner white core, 0.8 as long, is laid on top at lower
        // alpha.
        streak(paint.hot, origin + dir * (length * 0.5f), length, unit * 0.055f, angle, alpha)
        streak(paint.white, origin + dir * (length * 0.42f), length * 0.8f, unit * 0.018f, angle, alpha * 0.55f)
    }
    blob(paint.hot, origin, unit * 0.85f, alpha = 0.26f)
    blob(paint.white, origin, unit * 0.34f, alpha = 0.30f)
}

// --- Bubbles: orbs rising and swaying ----------------------------------------
private fun DrawScope.drawBubblesSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.42f)
    val w = size.width
    val h = size.height
    val unit = size.minDimension
    repeat(16) { i ->
        val fi = i.toFloat()
        val seedX = noise(fi * 1.7f, 3)
        val randomness = noise(fi * 3.1f, 9)
        val randomness2 = noise(fi * 5.3f, 15)
        // Each bubble rises 0.5 to 0.9 times per cycle, staggered by sixteenths, and wraps to the
        // bottom.
        val rise = (p * (0.5f + 0.4f * abs(randomness)) + fi / 16f) % 1f
        // Horizontal positions are fixed by noise across the width, with a small sway once per
        // cycle.
        val x = w * (0.5f + 0.5f * seedX) + unit * 0.05f * sin(p * 2f * PI.toFloat() + fi)
        // y runs from 1.13 h at rise 0 to -0.12 h at rise 1, so bubbles enter and leave off-canvas
        // and the wrap is hidden.
        val y = h * (-0.12f + 1.25f * (1f - rise))
        val radius = unit * (0.07f + 0.2f * abs(randomness2))
        blob(
            if (i % 3 == 0) paint.orbHot else paint.orbWhite,
            Offset(x, y),
            radius,
            alpha = 0.06f + 0.12f * abs(seedX),
        )
    }
}

private val NIGHT = Color(0xFF0A0714)

private val EMBER_CORE = Color(0xFFFFF1C2)

private fun DrawScope.drawNebulaSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.62f)
    val w = size.width
    val h = size.height
    val min = size.minDimension
    // Each call gives a cloud centre as fractions of width and height, a brush, a peak alpha and a
    // layer index that picks its seeds and spin.
    drawNebulaCloud(time, w, min, h, 0.28f, 0.34f, paint.body, 0.30f, 0)
    drawNebulaCloud(time, w, min, h, 0.70f, 0.60f, paint.hot, 0.24f, 1)
    drawNebulaCloud(time, w, min, h, 0.48f, 0.20f, paint.white, 0.07f, 2)
    // 70 stars at fixed noise positions, twinkling 1.5 times per cycle.
    repeat(70) { i ->
        val seedX = noise(i * 1.1f, 91)
        val seedY = noise(i * 2.3f, 97)
        val seedR = noise(i * 3.7f, 101)
        val twinkle = (sin(TAU * time * 1.5f + i * 1.7f) * 0.5f + 0.5f)
        drawCircle(
            color = Color.White.copy(alpha = 0.25f + 0.65f * twinkle * abs(seedR)),
            radius = min * (0.004f + 0.009f * abs(seedR)) * (0.7f + twinkle * 0.6f),
            center = Offset(w * (0.5f + 0.5f * seedX), h * (0.5f + 0.5f * seedY)),
        )
    }
}

private fun DrawScope.drawNebulaCloud(
    time: Float,
    w: Float,
    min: Float,
    h: Float,
    fx: Float,
    fy: Float,
    brush: Brush,
    maxAlpha: Float,
    layer: Int,
) {
    repeat(14) { i ->
        val nx = noise(i * 1.7f, 20 + layer)
        val ny = noise(i * 3.1f, 30 + layer)
        val nr = noise(i * 5.3f, 40 + layer)
        // Blobs orbit their cloud centre on an ellipse. Layer 0 turns 0.08 turn per cycle, layer 1
        // 0.16 and layer 2 0.24.
        val orbit = i.toFloat() + time * TAU * 0.08f * (layer + 1)
        blob(
            brush = brush,
            at = Offset(
                x = w * fx + cos(orbit) * min * 0.34f * ny,
                y = h * fy + sin(orbit) * min * 0.30f * nr,
            ),
            radius = min * (0.12f + 0.30f * abs(nx)),
            alpha = maxAlpha * (0.5f + 0.5f * abs(ny)),
        )
    }
}

private fun DrawScope.drawEmbersSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    val w = size.width
    val h = size.height
    val min = size.minDimension
    // Embers rise from the bottom of the screen.
    drawRect(Brush.verticalGradient(0f to NIGHT, 0.55f to from, 1.0f to to, startY = 0f, endY = h))
    // A uniform 42% black layer dims the gradient before the glows and embers.
    drawRect(Color.Black.copy(alpha = 0.42f))
    // Nine glows sit on the bottom edge, each pulsing at its own offset, with radius 0.35 to 0.6
    // of the shorter side.
    repeat(9) { i ->
        val sway = noise(i * 2.7f, 21)
        val pulse = sin(TAU * time * 0.8f + i * 1.4f) * 0.5f + 0.5f
        blob(
            brush = paint.hot,
            at = Offset(w * (0.5f + sway * 0.5f), h * (1.02f + sway * 0.05f)),
            radius = min * (0.35f + 0.25f * pulse),
            alpha = 0.22f * pulse,
            stretchY = 0.55f,
        )
    }
    repeat(30) { i ->
        val born = noise(i * 1.3f, 33)
        val rise = noise(i * 2.9f, 39)
        // Each ember rises 0.5 to 1 times per cycle, staggered by thirtieths.
        val progress = ((i / 30f) + (0.5f + 0.5f * abs(rise)) * time) % 1f
        // The sideways sway grows with height, so embers leave the bottom nearly straight and
        // wander more as they climb.
        val x = w * (0.5f + 0.5f * born) + sin(time * TAU * 1.4f + i) * min * 0.09f * progress
        // y goes from 1.02 h to -0.08 h, so embers start and end off-canvas.
        val y = h * (1.02f - progress * 1.10f)
        // The local `size` hides the canvas size in this loop. The ember shrinks to half as it
        // rises, and its halo is drawn at 4.5 times it.
        val size = min * (0.008f + 0.014f * abs(rise)) * (1f - progress * 0.5f)
        blob(paint.hot, Offset(x, y), size * 4.5f, 0.30f * (1f - progress))
        drawCircle(EMBER_CORE.copy(alpha = 0.85f * (1f - progress)), size, Offset(x, y))
    }
}

private fun DrawScope.drawNeonFogSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.78f)
    val w = size.width
    val h = size.height
    val min = size.minDimension
    // The two fog layers drift in opposite directions around 30% and 70% of the width.
    drawNeonFogLayer(time, w, min, h, paint.body, direction = -1f, centre = 0.30f, layer = 0)
    drawNeonFogLayer(time, w, min, h, paint.hot, direction = 1f, centre = 0.70f, layer = 1)
    // Ten faint white blobs form a vertical column from top to bottom edge, swaying together.
    repeat(10) { i ->
        blob(
            brush = paint.white,
            at = Offset(w * 0.5f + sin(time * TAU + i * 0.6f) * min * 0.10f, h * (i / 9f)),
            radius = min * 0.10f,
            alpha = 0.06f,
        )
    }
}

private fun DrawScope.drawNeonFogLayer(
    time: Float,
    w: Float,
    min: Float,
    h: Float,
    brush: Brush,
    direction: Float,
    centre: Float,
    layer: Int,
) {
    repeat(16) { i ->
        val wobble = noise(i * 1.7f, 50 + layer * 7)
        val drift = noise(i * 3.1f, 60 + layer * 7)
        val bob = noise(i * 5.3f, 70 + layer * 7)
        // Each puff loops at 0.10 to 0.15 of a pass per cycle, staggered by sixteenths.
        val offset = (i / 16f + time * (0.10f + 0.05f * abs(drift))) % 1f
        blob(
            brush = brush,
            at = Offset(
                x = w * (centre + (offset - 0.5f) * direction * 0.55f) + wobble * min * 0.25f,
                y = h * (0.5f + 0.45f * bob),
            ),
            radius = min * (0.22f + 0.34f * abs(wobble)),
            alpha = 0.06f + 0.13f * (sin(TAU * time + i * 1.7f) * 0.5f + 0.5f),
        )
    }
}

private fun DrawScope.drawGridSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    // A classic "road to the horizon" synth grid under a vast neon sun.
    val w = size.width
    val h = size.height
    val min = size.minDimension
    // The horizon sits just below the middle. The sky fades from night down to `from`, and the
    // ground fades from `from` back to night.
    val horizon = h * 0.52f
    drawRect(
        brush = Brush.verticalGradient(listOf(NIGHT, from), startY = 0f, endY = horizon),
        size = Size(w, horizon),
    )
    drawRect(
        brush = Brush.verticalGradient(listOf(from, NIGHT), startY = horizon, endY = h),
        topLeft = Offset(0f, horizon),
        size = Size(w, h - horizon),
    )
    // Sun glow centred on the horizon.
    val sunCentre = Offset(w * 0.5f, horizon)
    blob(paint.hot, sunCentre, min * 0.75f, 0.30f, stretchY = 0.55f)
    // Clip to the sun disc, fill it with a gradient and darken horizontal bands across it.
    val sunRadius = min * 0.26f
    // The sun's square bounds are centred on the horizon, so half the disc sits below it.
    val sunRect = Rect(
        Offset(sunCentre.x - sunRadius, sunCentre.y - sunRadius),
        Size(sunRadius * 2f, sunRadius * 2f),
    )
    // Clipping to the disc keeps the gradient fill and the dark bands inside the round sun.
    clipPath(Path().apply { addOval(sunRect) }) {
        drawRect(
            brush = Brush.verticalGradient(listOf(EMBER_CORE, to), startY = sunRect.top, endY = sunRect.bottom),
            topLeft = sunRect.topLeft,
            size = sunRect.size,
        )
        repeat(5) { band ->
            val y = horizon - 0.02f * min + 0.055f * (band * min)
            drawRect(
                color = Color.Black.copy(alpha = 0.55f),
                topLeft = Offset(sunRect.left, y),
                size = Size(sunRect.width, 0.016f * min + band * min * 0.006f),
            )
        }
    }
    // Line width is 0.8% of the shorter side, never under 1 px.
    val strokeW = (min * 0.008f).coerceAtLeast(1f)
    // Lines fanning out from the horizon toward the bottom edge.
    val vanish = Offset(w * 0.5f, horizon)
    repeat(15) { i ->
        val x = w * 0.5f + (i - 7) * w * 0.42f
        // Top ends start near the vanishing point, spread 0.07 of the shorter side apart, which
        // gives the converging fan.
        line(vanish.copy(x = w * 0.5f + (i - 7) * min * 0.07f), Offset(x, h), strokeW, to.copy(alpha = 0.42f))
    }
    // Receding horizontal lines that scroll toward the viewer.
    repeat(9) { i ->
        val depth = (i / 9f + time * 0.5f) % 1f
        val y = horizon + (h - horizon) * depth * depth
        // Lines get more opaque as they approach the viewer, from 0.20 to 0.75 alpha.
        line(Offset(0f, y), Offset(w, y), strokeW, to.copy(alpha = 0.20f + 0.55f * depth))
    }
}

private fun DrawScope.drawSilkSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.40f)
    val w = size.width
    val h = size.height
    val min = size.minDimension
    val ribbons = 4
    repeat(ribbons) { r ->
        // Alternate between the hot and white brushes.
        val brush = if (r % 2 == 0) paint.hot else paint.white
        // Hot ribbons are drawn at 0.12 alpha, white ones at less than half that.
        val strength = if (r % 2 == 0) 0.12f else 0.055f
        repeat(26) { i ->
            val u = i / 25f
            val phase = time * TAU
            // Two sines of different frequency and drift direction add up, keeping each ribbon
            // within ±0.34 h of the middle.
            val y = h * (0.5f
                + sin(u * 3.1f + phase * 0.5f + r * 1.5f) * 0.24f
                + sin(u * 6.7f - phase * 0.3f + r) * 0.10f)
            // 26 wide flattened blobs at even steps across the width blend into one ribbon.
            blob(brush, Offset(w * u, y), min * 0.26f, strength, stretchY = 0.55f)
        }
    }
}

private fun DrawScope.drawVipRegalia(
    phase: Float,
    centre: Offset,
    medalRadius: Float,
    unit: Float
) {
    // The medal band spans 0.9 to 1.1 of the picture radius. The frame's paint colours are not
    // used; all colours here are fixed.
    val innerEdge = medalRadius * 0.9f
    val outerEdge = medalRadius * 1.1f
    val gold = Color(0xFF6A4408)
    val rose = Color(0xFFE0A82E)
    val rosePale = Color(0xFFFFF0BF)
    val ivoryGlow = Color(0xFFFFFCEB)

    // A faint disc of gold glow fades out at 1.5 times the outer edge.
    drawCircle(
        brush = Brush.radialGradient(listOf(rose.copy(alpha = 0.22f), Color.Transparent), centre, outerEdge * 1.5f),
        radius = outerEdge * 1.5f,
        center = centre
    )

    // 24 wedges of 15 degrees each tile the band.
    val rayCount = 24
    repeat(rayCount) { index ->
        val stepStart = (index.toFloat() / rayCount.toFloat()) * 2f * PI.toFloat()
        val stepEnd = ((index + 1).toFloat() / rayCount.toFloat()) * 2f * PI.toFloat()
        val wedge =
            Path().apply {
                moveTo(centre.x + cos(stepStart) * innerEdge, centre.y + sin(stepStart) * innerEdge)
                // The outer corners are pulled 0.01 rad inward on both sides, so neighbouring
                // wedges leave small notches at the rim.
                lineTo(centre.x + cos(stepStart + 0.01f) * outerEdge, centre.y + sin(stepStart + 0.01f) * outerEdge)
                lineTo(centre.x + cos(stepEnd - 0.01f) * outerEdge, centre.y + sin(stepEnd - 0.01f) * outerEdge)
                lineTo(centre.x + cos(stepEnd) * innerEdge, centre.y + sin(stepEnd) * innerEdge)
                close()
            }
        val mid = (stepStart + stepEnd) / 2f
        // Odd wedges are slightly translucent at all three gradient stops, giving alternating
        // facets.
        val shade = if (index % 2 == 0) gold else gold.copy(alpha = 0.85f)
        val shadeMid = if (index % 2 == 0) rose else rose.copy(alpha = 0.82f)
        val shadeTip = if (index % 2 == 0) rosePale else rosePale.copy(alpha = 0.8f)

        // Each wedge's gradient runs radially along its midline, dark at the inner edge to pale at
        // the outer.
        drawPath(
            wedge,
            Brush.linearGradient(
                listOf(shade, shadeMid, shadeTip),
                Offset(centre.x + cos(mid) * innerEdge, centre.y + sin(mid) * innerEdge),
                Offset(centre.x + cos(mid) * outerEdge, centre.y + sin(mid) * outerEdge)
            )
        )

        // A narrow highlight that travels around the ring with the phase.
        val sweep = cos(mid - phase * 2f * PI.toFloat())
        // Raising the positive cosine to the 7th power narrows the highlight. A wedge 0.5 rad from
        // the highlight gets about 0.40; at 1 rad it is about 0.013, under the 0.02 cut-off, so it
        // is skipped.
        val sparkle = if (sweep <= 0f) 0f else sweep.toDouble().pow(7.0).toFloat()

        if (sparkle > 0.02f) {
            drawPath(wedge, ivoryGlow.copy(alpha = sparkle * 0.95f))
        }

        // A thin dark line on each wedge's leading edge separates the facets.
        drawLine(
            color = Color(0xFF1C1202).copy(alpha = 0.55f),
            start = Offset(centre.x + cos(stepStart) * innerEdge, centre.y + sin(stepStart) * innerEdge),
            end = Offset(centre.x + cos(stepStart) * outerEdge, centre.y + sin(stepStart) * outerEdge),
            strokeWidth = unit * 0.004f
        )
    }

    // Pale inner and darker outer rims edge the band; widths are fractions of the frame side, not
    // the medal radius.
    drawCircle(rosePale.copy(alpha = 0.9f), innerEdge, centre, style = Stroke(width = unit * 0.008f))
    drawCircle(Color(0xFF7A5410).copy(alpha = 0.9f), outerEdge, centre, style = Stroke(width = unit * 0.007f))

    listOf(-40f, -20f, 0f, 20f, 40f).forEachIndexed { index, degrees ->
        val thickness = when (index) {
            2 -> medalRadius * 0.44f
            1, 3 -> medalRadius * 0.32f
            else -> medalRadius * 0.22f
        }
        // Subtracting 90° makes 0° point straight up, since screen y grows downward. DEG_TO_RAD
        // is π/180.
        val radians = (degrees - 90f) * DEG_TO_RAD
        val beamRoot = Offset(centre.x + cos(radians) * outerEdge, centre.y + sin(radians) * outerEdge)
        val beamTip = Offset(centre.x + cos(radians) * (outerEdge + thickness), centre.y + sin(radians) * (outerEdge + thickness))
        val across = medalRadius * 0.1f
        // A vector perpendicular to the beam, 0.1 of the medal radius long. The base is therefore
        // 0.2 radius wide, and the triangle tapers to the tip.
        val edgeA = Offset(-sin(radians) * across, cos(radians) * across)
        val wedge =
            Path().apply {
                moveTo(beamRoot.x + edgeA.x, beamRoot.y + edgeA.y)
                lineTo(beamTip.x, beamTip.y)
                lineTo(beamRoot.x - edgeA.x, beamRoot.y - edgeA.y)
                close()
            }

        // Each beam fades from dark gold at the rim to a pale tip, which also gets a small round
        // glow.
        drawPath(wedge, Brush.linearGradient(listOf(Color(0xFF8A5E12), rose, Color(0xFFFFF6D8)), beamRoot, beamTip))
        drawCircle(
            brush = Brush.radialGradient(listOf(Color(0xFFFFF6D8), Color.Transparent), beamTip, medalRadius * 0.13f),
            radius = medalRadius * 0.13f,
            center = beamTip
        )
    }

    // -π/2 is straight up, so the diamond sits at the top of the outer edge.
    val apexAngle = -PI.toFloat() / 2f
    val apex = Offset(centre.x + cos(apexAngle) * outerEdge, centre.y + sin(apexAngle) * outerEdge)
    drawPath(
        Path().apply {
            // A diamond 0.17 medal radius tall and 0.124 wide, centred on the apex, with a soft
            // blue glow over it.
            moveTo(apex.x, apex.y - medalRadius * 0.085f)
            lineTo(apex.x + medalRadius * 0.062f, apex.y)
            lineTo(apex.x, apex.y + medalRadius * 0.085f)
            lineTo(apex.x - medalRadius * 0.062f, apex.y)
            close()
        },
        Color(0xFF2E7BFF)
    )
    drawCircle(
        brush = Brush.radialGradient(listOf(Color(0xFF6EAAFF).copy(alpha = 0.8f), Color.Transparent), apex, medalRadius * 0.16f),
        radius = medalRadius * 0.16f,
        center = apex
    )

    repeat(14) { index ->
        val base = index.toFloat() / 14f
        // Each mote drifts outward 1.2 times per cycle, starting just outside the band and
        // reaching 0.35 medal radius further out while its alpha fades to zero.
        val travel = (base + phase * 1.2f) % 1f
        val orbit = outerEdge + unit * 0.012f + travel * medalRadius * 0.35f
        // The angle advances 1.4 rad per cycle, not whole turns, so the pattern's rotation does
        // not line up at the restart.
        val angle = base * 2f * PI.toFloat() + phase * 1.4f
        val mote = Offset(centre.x + cos(angle) * orbit, centre.y + orbit * sin(angle))
        // Mote sizes cycle through three steps by index.
        val moteSize = unit * (0.005f + index % 3 * 0.002f)

        drawCircle(
            brush = Brush.radialGradient(listOf(Color(0xFFFFE296).copy(alpha = (1f - travel) * 0.75f), Color.Transparent), mote, moteSize * 3f),
            radius = moteSize * 3f,
            center = mote
        )
    }
}

private fun DrawScope.sheen(
    phase: Float,
    center: Color,
    strength: Float,
    widthFraction: Float = 0.3f
) {
    // The band sweeps across the diagonal extent w + h. For w = h = 100 at phase 0.5, sweep = -50
    // + 150 = 100, and with widthFraction 0.3 the gradient runs from (70, 0) to (130, 100).
    val span = size.width + size.height
    // The sweep starts a quarter span before the canvas and ends a quarter span past it, so the
    // band enters and leaves off-canvas.
    val sweep = -span * 0.25f + (phase % 1f) * span * 1.5f
    val band = span * widthFraction / 2f

    drawRect(
        Brush.linearGradient(
            0f to Color.Transparent,
            0.5f to center.copy(alpha = strength),
            1f to Color.Transparent,
            start = Offset(sweep - band, 0f),
            end = Offset(sweep + band, size.height)
        )
    )
}

private fun DrawScope.drawLiquidGoldSkin(
    phase: Float,
    base: Color,
    accent: Color,
    paint: SkinPaint
) {
    // Positional arguments: the gradient colours, then 0.62 black overlay.
    skinBase(base, accent, 0.62f)

    val bands = 7

    repeat(bands) { band ->
        val laneY = (band + 0.5f) * (size.height / bands.toFloat())
        // The wave height cycles through three sizes by band, 2.6%, 4.4% and 6.2% of the height.
        val billow = size.height * (0.026f + (band % 3) * 0.018f)

        repeat(30) { column ->
            val across = column / 29f
            // Each lane's wave shifts 0.35 of a sine period per cycle, with a per-band phase
            // offset.
            val ribbon = laneY + sin(across * 5.2f + band * 1.3f + phase * 2f * PI.toFloat() * 0.35f) * billow
            val brush = if (band % 2 == 0) paint.hot else paint.body
            // Even bands use the hot brush at 0.085 alpha; odd bands use body, 0.05 brighter.
            val alphaValue = 0.085f + (band % 2) * 0.05f

            // The last argument is stretchY 0.42, flattening the overlapping blobs into a
            // continuous ribbon.
            blob(brush, Offset(across * size.width, ribbon), size.minDimension * 0.3f, alphaValue, 0.42f)
        }
    }

    // Three white highlight lines at 22%, 52% and 82% of the height, each fainter than the last.
    repeat(3) { bloom ->
        repeat(34) { column ->
            val across = column / 33f
            val top = 0.22f + bloom * 0.3f
            val ribbon = top * size.height + sin(across * 6.1f + bloom + phase * 2f * PI.toFloat() * 0.5f) * size.height * 0.032f

            blob(paint.white, Offset(across * size.width, ribbon), size.minDimension * 0.075f, 0.16f - bloom * 0.035f, 0.5f)
        }
    }

    // Two sheens half a cycle apart keep a band crossing the canvas most of the time.
    sheen(phase, Color(0xFFFFF4CD), 0.3f, 0.24f)
    sheen((phase + 0.5f) % 1f, Color(0xFFFFE9A8), 0.16f, 0.4f)
}

// Obsidian: two drifting blobs, three glowing threads with light racing along them,
// and a diagonal sweep that lights up fixed star points as it passes.
private fun DrawScope.drawObsidianSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.62f)
    val w = size.width; val h = size.height; val d = size.minDimension
    val ang = 2f * PI.toFloat() * p
    // The two large blobs trace small ellipses once per cycle, in different directions and with
    // different offsets.
    blob(paint.body, Offset(w * (0.3f + 0.18f * sin(ang)), h * (0.28f + 0.1f * cos(ang.toDouble()).toFloat())), d * 1.15f, 0.17f, stretchY = 1.25f)
    blob(paint.hot, Offset(w * (0.74f - 0.16f * sin((ang + 1.4f).toDouble()).toFloat()), h * (0.74f - 0.12f * cos(ang.toDouble()).toFloat())), d * 0.85f, 0.12f, stretchY = 1.15f)

    // Each thread starts at a fixed anchor and follows a wandering heading, so the
    // ribbons twist rather than fan out as rays from one pivot.
    val anchors = listOf(
        Triple(-0.07f * w, h * 0.30f, 0.42f),
        Triple(1.07f * w, h * 0.66f, 2.8415928f),
        Triple(0.62f * w, -0.07f * h, 1.45f),
    )
    val lengths = listOf(1.25f, 1.15f, 0.85f)
    val steps = 26
    anchors.forEachIndexed { i, (sx, sy, base) ->
        var x = sx; var y = sy
        var heading = base
        val len = lengths[i] * w
        val pts = ArrayList<Offset>(steps + 1)
        // 27 points, each step len/26 long, where `len` is a fraction of the width.
        for (step in 0..steps) {
            pts.add(Offset(x, y))
            // The heading is steered by a slow wave, so the thread curls.
            heading += 0.16f * sin(step * 0.55f + i * 2.1f)
            x += cos(heading.toDouble()).toFloat() * (len / steps)
            y += sin(heading.toDouble()).toFloat() * (len / steps)
        }
        val curve = Path().apply {
            moveTo(pts[0].x, pts[0].y)
            // Each interior point is used as a quadratic control point, and the curve passes
            // through the midpoints between points. This smooths the polyline, and the final line
            // reaches the last point.
            for (k in 1 until pts.size - 1) {
                val mx = (pts[k].x + pts[k + 1].x) / 2f; val my = (pts[k].y + pts[k + 1].y) / 2f
                quadraticTo(pts[k].x, pts[k].y, mx, my)
            }
            lineTo(pts.last().x, pts.last().y)
        }
        val breathe = 0.78f + 0.22f * sin(ang - i * 1.7f)
        // Three strokes from wide and dim to thin and bright build a glowing thread; all three
        // breathe together between 0.56 and 1.0.
        drawPath(curve, Color(0xFFE0A82E).copy(alpha = 0.20f * breathe), style = Stroke(width = d * 0.052f, cap = StrokeCap.Round))
        drawPath(curve, Color(0xFFF0BE50).copy(alpha = 0.55f * breathe), style = Stroke(width = d * 0.020f, cap = StrokeCap.Round))
        drawPath(curve, Color(0xFFFFF4CD).copy(alpha = 0.95f * breathe), style = Stroke(width = d * 0.008f, cap = StrokeCap.Round))

        // Light races head to tail along the thread.
        val phase = ((p * 1.6f + i * 0.37f) % 1f) * (pts.size - 1)
        for (k in 0 until pts.size - 1) {
            val dist = abs(k - phase)
            if (dist > 4f) continue
            // Only segments within 4 indices of the light are drawn. The strength falls with the
            // square of the distance: 2 indices away gives 0.25.
            val f = (1f - dist / 4f).pow(2)
            val halo = Brush.radialGradient(
                listOf(Color(0xFFFFE9A8).copy(alpha = 0.55f * f), Color.Transparent),
                center = pts[k], radius = d * 0.085f,
            )
            drawCircle(halo, radius = d * 0.085f, center = pts[k])
            drawLine(Color.White.copy(alpha = 0.95f * f), pts[k], pts[k + 1], strokeWidth = d * 0.016f, cap = StrokeCap.Round)
        }
    }

    // A diagonal sweep crosses the screen and lights up fixed star points near it.
    val span = w + h
    // Same sweep as `sheen`: from a quarter span before the canvas to a quarter span after.
    val fall = -span * 0.25f + p * span * 1.5f
    repeat(26) { i ->
        val raw = (i * 41) % 100; val sx = w * (raw / 100f)
        val raw2 = (i * 67) % 100; val sy = h * (raw2 / 100f)
        // Brightness is 1 where the star's (x + y)/2 equals the sweep position and falls linearly
        // to 0 at 0.16 of the span away.
        val near = 1f - (abs((sx + sy) * 0.5f - fall) / (span * 0.16f)).coerceIn(0f, 1f)
        if (near > 0.01f) {
            val r = d * (0.012f + 0.006f * (i % 3)) * near
            drawCircle(Brush.radialGradient(listOf(Color.White.copy(alpha = 0.9f * near), Color.Transparent), center = Offset(sx, sy), radius = r * 3.5f),
                radius = r * 3.5f, center = Offset(sx, sy))
        }
    }
    sheen(p, Color(0xFFD6E2FF), strength = 0.20f, widthFraction = 0.34f)
}

// Smoked glass: two soft blobs under three slanted bands with lit edges, and a glint
// sliding along each band.
private fun DrawScope.drawSmokedGlassSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.72f)
    val w = size.width; val h = size.height; val d = size.minDimension
    val ang = 2f * PI.toFloat() * p
    // The two blobs bob vertically in opposite directions by 3% of the height.
    blob(paint.body, Offset(w * 0.72f, h * (0.24f + 0.03f * sin(ang.toDouble()).toFloat())), d * 1.1f, 0.22f)
    blob(paint.hot, Offset(w * 0.24f, h * (0.78f - 0.03f * sin(ang.toDouble()).toFloat())), d * 0.9f, 0.16f)

    // Each triple is the vertical position as a fraction of the height, the slope, and how far
    // right the band reaches as a fraction of the width.
    val bands = listOf(Triple(0.14f, -0.20f, 1.05f), Triple(0.44f, 0.13f, 1.10f), Triple(0.74f, -0.09f, 1.00f))
    bands.forEachIndexed { i, (y0, slope, reach) ->
        val yBase = y0 * h + sin(i * 2.1f + ang) * h * 0.012f
        // The band rises or falls by `half` either side of its base height. With slope -0.20 the
        // right end is 0.22 w higher than the left.
        val half = slope * w * 0.55f
        val left = Offset(-w * 0.05f, yBase - half)
        val right = Offset(w * reach, yBase + half)
        val thickness = h * 0.26f
        // The band is a slanted slab with a fading fill and lit lips above and below its edge.
        val slab = Path().apply {
            moveTo(left.x, left.y); lineTo(right.x, right.y)
            lineTo(right.x, right.y + thickness); lineTo(left.x, left.y + thickness); close()
        }
        // The fill fades downward from the band's base height even though the slab is slanted.
        drawPath(slab, Brush.verticalGradient(
            listOf(Color(0xFF9DB4E8).copy(alpha = 0.10f), Color.Transparent),
            startY = yBase, endY = yBase + thickness,
        ))
        // A blue line just above the edge and a pink one just below sit under a thin bright line
        // on the edge itself.
        drawLine(Color(0xFF5A96FF).copy(alpha = 0.34f), left.copy(y = left.y - d * 0.016f), right.copy(y = right.y - d * 0.016f), strokeWidth = d * 0.020f)
        drawLine(Color(0xFFFF82BE).copy(alpha = 0.30f), left.copy(y = left.y + d * 0.016f), right.copy(y = right.y + d * 0.016f), strokeWidth = d * 0.020f)
        drawLine(Color(0xFFEBF5FF).copy(alpha = 0.85f), left, right, strokeWidth = d * 0.009f)
        // Each band's glint travels left to right once per cycle, offset by a third from its
        // neighbour.
        val glint = (p + i * 0.33f) % 1f
        val spark = Offset(left.x + (right.x - left.x) * glint, left.y + (right.y - left.y) * glint)
        drawCircle(Brush.radialGradient(listOf(Color.White.copy(alpha = 0.85f), Color.Transparent), center = spark, radius = d * 0.11f),
            radius = d * 0.11f, center = spark)
    }
    sheen(p, Color(0xFFCFE0FF), strength = 0.10f, widthFraction = 0.35f)
}

// Velvet: five bolts of soft strokes bowing with a slow wave, alternating hot and
// white paint, with frosted motes rising through the weave.
private fun DrawScope.drawVelvetSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.45f)
    val w = size.width; val h = size.height; val d = size.minDimension
    val bolts = 5
    for (b in 0 until bolts) {
        // Five bolts at 10%, 30%, 50%, 70% and 90% of the width.
        val boltX = w * (0.1f + 0.2f * b)
        val cols = 26
        for (c in 0 until cols) {
            val t = c / (cols - 1f)
            val wave = 0.11f + 0.02f * sin(2f * PI.toFloat() * p + b)
            // sin(t·π) is 0 at the top and bottom and 1 halfway down, so each bolt bows right by
            // up to 0.09 to 0.13 w, breathing once per cycle.
            val x = boltX + sin(t * PI.toFloat()) * w * wave
            val sheen = if (b % 2 == 0) paint.hot else paint.white
            // Very faint, wide blobs overlapping down the whole height read as soft cloth; odd
            // bolts are slightly brighter.
            blob(sheen, Offset(x, t * h), d * 0.34f, 0.038f + 0.016f * (b % 2), stretchY = 0.9f)
        }
    }
    // Frosted motes rising through the weave.
    repeat(30) { i ->
        val fx = w * (((i * 37) % 100) / 100f)
        val rise = (i / 30f + p) % 1f
        val fy = h * (1f - rise)
        // Alpha follows sin(rise·π), 0 at the bottom and top and 0.42 halfway, so the wrap from
        // top to bottom is invisible.
        blob(paint.white, Offset(fx, fy), d * (0.010f + 0.005f * (i % 3)), sin(rise * PI.toFloat()) * 0.42f)
    }
    sheen(p, Color(0xFFFFC8E4), strength = 0.13f, widthFraction = 0.45f)
}

/** Draws the cosmetic skin filling the box, a dark scrim over it, and the content on top. */
@Composable
fun CosmeticSkinBox(
    style: SkinStyle,
    glow: Color,
    tint: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The Box takes its size from `modifier` and `content`; `matchParentSize` makes the skin and
    // scrim fill that size without affecting it. Draw order is skin, then scrim, then content on
    // top.
    Box(modifier) {
        CosmeticSkin(style, glow, tint, Modifier.matchParentSize())
        // dark scrim between the skin and the content
        Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.38f)))
        content()
    }
}

// ====================================================================================
// LEVEL ORBITS -- each draws its own identity with one FramePaint.
// ====================================================================================

private fun DrawScope.drawLevelSpark(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    // With no speed given, the belt does not turn. Only the three dots below move, a third of a
    // turn apart, completing one lap per cycle.
    belt(paint.body, centre, r + w * 0.5f, p, 40, 3101, size = w * 1.5f, alpha = 0.16f, spread = w * 0.3f)
    ring(centre, r + w * 0.5f, w * 0.85f, paint.hotColor.copy(alpha = 0.85f))
    ring(centre, r + w * 0.5f, w * 0.28f, paint.coreColor.copy(alpha = 0.95f))
    // Each dot layers a wide core-colour glow under a small white centre.
    repeat(3) { off ->
        val a = (p + off / 3f) * 2f * PI.toFloat()
        val dot = Offset(centre.x + cos(a) * (r + w * 0.5f), centre.y + sin(a) * (r + w * 0.5f))
        blob(paint.core, dot, w * 1.5f, 0.55f)
        blob(paint.white, dot, w * 0.42f, 0.9f)
    }
}

private fun DrawScope.drawLevelComet(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    val head = w * 0.55f
    belt(paint.body, centre, r + head, p, 44, 3201, size = w * 1.6f, alpha = 0.15f, spread = w * 0.30f)
    ring(centre, r + head, w * 0.7f, paint.bodyColor.copy(alpha = 0.7f))
    // 22 tail samples trail back over 0.3 turn behind the head.
    val tail = 22
    repeat(tail) { i ->
        val t = i / (tail - 1f)
        val a = (p - t * 0.3f) * 2f * PI.toFloat()
        val pos = Offset(centre.x + cos(a) * (r + head), centre.y + sin(a) * (r + head))
        // The tail fades as (1 - t)^1.5 and shrinks from 1.9 to 0.65 stroke units.
        val fade = (1f - t).pow(1.5f)
        blob(paint.hot, pos, w * (1.9f - 1.25f * t), fade * 0.5f)
        // A brighter core is added only on the first quarter of the tail.
        if (t < 0.25f) blob(paint.core, pos, w * (0.85f - 2f * t), fade * 0.85f)
    }
    val headAngle = p * 2f * PI.toFloat()
    val headPos = Offset(centre.x + cos(headAngle) * (r + head), centre.y + sin(headAngle) * (r + head))
    // The head is a white blob whose radius equals the ring offset of 0.55 units.
    blob(paint.white, headPos, head, 0.95f)
}

private fun DrawScope.drawLevelTwin(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    // Two belt-and-ring pairs at 0.35 and 1.45 stroke units outside the picture, with a core line
    // on the inner ring.
    belt(paint.body, centre, r + w * 0.35f, p, 40, 3301, size = w * 1.7f, alpha = 0.17f, spread = w * 0.28f)
    belt(paint.hot, centre, r + w * 1.45f, -p, 40, 3302, size = w * 1.7f, alpha = 0.15f, spread = w * 0.28f)
    ring(centre, r + w * 0.35f, w * 0.8f, paint.hotColor.copy(alpha = 0.9f))
    ring(centre, r + w * 1.45f, w * 0.6f, paint.bodyColor.copy(alpha = 0.75f))
    ring(centre, r + w * 0.35f, w * 0.24f, paint.coreColor.copy(alpha = 0.85f))
}

private fun DrawScope.drawLevelEmber(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    val lift = w * 0.55f
    belt(paint.deep, centre, r + lift, p, 46, 3401, size = w * 2.4f, alpha = 0.20f, spread = w * 0.55f)
    belt(paint.body, centre, r + lift, p, 44, 3402, size = w * 1.6f, alpha = 0.26f, spread = w * 0.32f)
    ring(centre, r + lift, w * 0.9f, paint.hotColor.copy(alpha = 0.9f))
    ring(centre, r + lift, w * 0.3f, paint.coreColor.copy(alpha = 0.95f))
    val embers = 11
    repeat(embers) { k ->
        val seed = k / embers.toFloat()
        // Each ember's life loops once per cycle, staggered by elevenths.
        val life = (p + seed) % 1f
        // Embers climb 3.4 stroke units outward from the ring, shrinking to 60% and fading as (1 -
        // life)^1.6.
        val rise = (r + lift) + life * w * 3.4f
        val fade = (1f - life).pow(1.6f)
        // Embers are evenly spread, and the whole set turns 0.12 turn per cycle.
        val angle = (seed + 0.12f * p) * 2f * PI.toFloat()
        val pos = Offset(centre.x + rise * cos(angle), centre.y + rise * sin(angle))
        blob(paint.hot, pos, w * 1.1f * (1f - 0.4f * life), fade * 0.55f)
        blob(paint.core, pos, w * 0.36f, fade * 0.85f)
    }
}

private fun DrawScope.drawLevelCrown(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    belt(paint.deep, centre, r + w * 0.5f, p, 50, 3501, size = w * 2.8f, alpha = 0.18f, spread = w * 0.7f)
    belt(paint.body, centre, r + w * 0.5f, p, 46, 3502, size = w * 1.9f, alpha = 0.26f, spread = w * 0.34f)
    ring(centre, r + w * 0.5f, w * 1.0f, paint.hotColor.copy(alpha = 0.92f))
    ring(centre, r + w * 0.5f, w * 0.32f, paint.coreColor)
    // Pairs are (sideways offset, relative length); the middle spoke is longest.
    val spokes = listOf(-0.92f to 0.55f, -0.46f to 0.78f, 0f to 1.0f, 0.46f to 0.78f, 0.92f to 0.55f)
    // `beat` pulses the spoke lengths between 0.72 and 1.0 once per cycle.
    val beat = 0.86f + 0.14f * sin(2f * p * PI.toFloat())
    for ((spread, reach) in spokes) {
        // Spokes fan from straight up, the outer pair 0.92 * 0.55 ≈ 0.51 rad to each side.
        val base = -PI.toFloat() / 2f + spread * 0.55f
        val segments = 7
        repeat(segments) { k ->
            val s = k / (segments - 1f)
            // Seven samples per spoke run from the ring out to 3.1 stroke units × reach × beat,
            // each smaller and fainter.
            val radius = (r + w * 0.5f) + s * w * 3.1f * reach * beat
            val pos = Offset(centre.x + radius * cos(base), centre.y + radius * sin(base))
            blob(paint.hot, pos, w * (1.15f - 0.75f * s), (1f - s).pow(1.2f) * 0.5f)
            blob(paint.core, pos, w * (0.42f - 0.28f * s), (1f - s).pow(1.1f) * 0.8f)
        }
    }
    // A white jewel floats straight above, 3.6 units × beat past the ring.
    blob(paint.white, Offset(centre.x, centre.y - ((r + w * 0.5f) + w * 3.6f * beat)), w * 0.6f, 0.9f)
}

private fun DrawScope.drawLevelOrbit(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    val strand = r + w * 0.6f
    belt(paint.body, centre, strand, p, 44, 3601, size = w * 2.0f, alpha = 0.18f, spread = w * 0.40f)
    ring(centre, strand, w * 0.55f, paint.bodyColor.copy(alpha = 0.7f))
    // Three tilted, flattened orbits at -32°, 32° and 88°, each carrying one dot a third of a
    // cycle apart.
    listOf(-32f, 32f, 88f).forEachIndexed { off, tilt ->
        withTransform({
            rotate(tilt, centre)
            scale(1f, 0.34f, pivot = centre)
        }) {
            ring(centre, strand * 1.06f, w * 0.62f, paint.hotColor.copy(alpha = 0.85f))
            ring(centre, strand * 1.06f, w * 0.22f, paint.coreColor.copy(alpha = 0.8f))
        }
        // position of the dot on the tilted, flattened ellipse
        val a = (p + off / 3f) * 2f * PI.toFloat()
        // The dot position repeats the transform by hand: a point on the flattened ellipse,
        // rotated by `tilt` converted to radians, so the dot lands on the drawn ellipse.
        val lx = (strand * 1.06f) * cos(a)
        val ly = ((strand * 1.06f) * 0.34f) * sin(a)
        val ct = cos(tilt * PI.toFloat() / 180f)
        val st = sin(tilt * PI.toFloat() / 180f)
        val dot = Offset(centre.x + lx * ct - ly * st, centre.y + lx * st + ly * ct)
        blob(paint.core, dot, w * 1.5f, 0.6f)
        blob(paint.white, dot, w * 0.48f, 0.95f)
    }
}

// ── LEVEL FRAME EFFECTS ──────────────────────────────────────────
//
// Each effect is built from the shared primitives (belt/ring/blob):
// layered gas belts, bright rings and moving blobs driven by `phase`.

// Plasma: two gas belts under a hot rim, with five arcs of hot blobs
// waving across the rim and pulsing on their own cycles.
private fun DrawScope.drawLevelPlasma(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    val field = radius + stroke * 0.55f

    // Deep haze and mid body under a hot rim with a white core line.
    belt(paint.deep, centre, field, phase, 52, 3701,
        size = stroke * 3.0f, alpha = 0.19f, spread = stroke * 0.8f)
    belt(paint.body, centre, field, phase, 48, 3702,
        size = stroke * 2.0f, alpha = 0.26f, spread = stroke * 0.38f)
    ring(centre, field, stroke * 1.05f, paint.hotColor.copy(alpha = 0.9f))
    ring(centre, field, stroke * 0.34f, Color.White.copy(alpha = 0.9f))

    // Units: each is an arc (start, span) of blobs that swims around the
    // ring while its distance from the centre waves in and out.
    val units = listOf(
        0.00f to 0.15f,
        0.26f to 0.11f,
        0.44f to 0.18f,
        0.66f to 0.08f,
        0.81f to 0.13f,
    )
    // Each unit pulses 3 + n times per cycle, a whole number, so the pulse is continuous across
    // the restart.
    units.forEachIndexed { n, (start, range) ->
        val pulse = 0.55f + 0.45f * sin((phase * (3 + n) + n * 0.7f) * 2f * PI.toFloat())
        for (k in 0..9) {
            val t = k / 9f
            // The radial wave moves 4 full periods per cycle (8·phase·π), so it also matches at
            // the restart; it swings ±0.4 stroke units.
            val lap = stroke * 0.4f * sin((6f * t + 8f * phase + n) * PI.toFloat())
            // The units swim 0.4 turn per cycle, each spanning its own fraction of a turn from its
            // start.
            val angle = (phase * 0.4f + start + t * range) * 2f * PI.toFloat()
            val pos = centre + Offset(cos(angle), sin(angle)) * (field + lap)
            blob(paint.hot, pos, stroke * 1.50f, alpha = pulse * 0.38f)
            blob(paint.core, pos, stroke * 0.50f, alpha = pulse * 0.7f)
        }
    }
}

// Nebula: three gas belts drifting at different speeds (the hot one
// against the others), with stars twinkling through the haze.
private fun DrawScope.drawLevelNebula(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    // The cloak: three interwoven gas tones, broad and soft, in differential spin.
    val cloak = radius + stroke * 0.6f
    // The positional arguments after the seed are size, alpha and spread.
    belt(paint.deep, centre, cloak * 1.10f, phase * 0.5f, 46, 3801, stroke * 3.6f, 0.17f, stroke * 1.0f, speed = 1f)
    belt(paint.body, centre, cloak, phase * 0.8f, 44, 3802, stroke * 2.7f, 0.22f, stroke * 0.7f, speed = 1f)
    belt(paint.hot, centre, cloak * 0.94f, -phase * 0.6f, 40, 3803, stroke * 2.0f, 0.2f, stroke * 0.5f, speed = 1f)
    ring(centre, cloak, stroke * 0.7f, paint.coreColor.copy(alpha = 0.8f))

    // Stars suspended in the gas: always present, only their brightness
    // winks on their own cycles.
    for (i in 0 until 18) {
        // (i * 37) % 11 picks one of eleven radial positions, 0.88 to about 1.11 of the cloak
        // radius. For example i = 1 gives 4, so 4/44 + 0.88 ≈ 0.97.
        val seed = (i * 37) % 11
        val radial = (seed / 44f + 0.88f) * cloak
        val angle = ((i / 18f) + phase * 0.05f) * 2f * PI.toFloat()
        val pos = centre + Offset(cos(angle), sin(angle)) * radial
        // Brightness swings between 0.35 and 1 on each star's own offset.
        val flicker = 0.35f + 0.65f * abs(sin((phase * 2f + i * 0.41f) * PI.toFloat()))
        // Every third star is larger.
        val size = stroke * if (i % 3 == 0) 0.42f else 0.26f
        blob(paint.white, pos, size, alpha = 0.9f * flicker)
    }
}

// Supernova: a blazing limb ring with plumes radiating outward from it,
// while bright knots orbit on an outer band.
private fun DrawScope.drawLevelSupernova(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    val halo = stroke * 0.55f
    val limb = radius + halo

    // The gas belts the rings ride on.
    belt(paint.deep, centre, limb * 1.12f, phase, 54, 3901, size = stroke * 3.4f,
        alpha = 0.20f, spread = stroke * 0.95f)
    belt(paint.body, centre, limb, phase, 48, 3902, size = stroke * 2.2f,
        alpha = 0.28f, spread = stroke * 0.45f)

    // Alternating plumes: long bright ones and shorter faint ones.
    val strands = 24
    // 24 plumes, evenly spread and turning 0.08 turn per cycle; even ones are long and bright, odd
    // ones short and faint.
    for (i in 0 until strands) {
        val offset = i / strands.toFloat()
        val angle = (offset + phase * 0.08f) * 2f * PI.toFloat()
        val bright = i % 2 == 0
        val towers = if (bright) stroke * 4.0f else stroke * 2.2f
        val particles = if (bright) 8 else 5
        for (t in 0 until particles) {
            // Samples run from the limb (reach 0) to the plume tip (reach 1), shrinking from 0.95
            // to 0.35 units and fading.
            val reach = t / (particles - 1f)
            val distance = limb + towers * reach
            val pos = centre + Offset(cos(angle), sin(angle)) * distance
            blob(paint.hot, pos, stroke * (0.95f - 0.6f * reach),
                alpha = (1f - reach).pow(1.4f) * if (bright) 0.42f else 0.26f)
        }
    }

    // The blazing rim, its white-hot core, the bloom just beyond.
    ring(centre, limb, stroke * 1.15f, paint.hotColor.copy(alpha = 0.95f))
    ring(centre, limb, stroke * 0.38f, Color.White.copy(alpha = 0.92f))
    ring(centre, limb * 1.24f, stroke * 0.34f, paint.coreColor.copy(alpha = 0.7f))

    // Knots: bright pearls chasing around the outer band, each with a
    // white-hot spark at its centre.
    for (i in 0..3) {
        val angle = (phase + i / 4f) * 2f * PI.toFloat()
        val pos = centre + Offset(cos(angle), sin(angle)) * (limb * 1.24f)
        blob(paint.core, pos, stroke * 1.7f, alpha = 0.6f)
        blob(paint.white, pos, halo, alpha = 0.95f)
    }
}

// Legend: coloured orbs (pink, gold, emerald, sky, violet) circling the
// avatar over a corona belt, rising motes, a gold crest on top and a
// loose crown of motes turning around it.
private fun DrawScope.drawLevelLegend(
    phase: Float, centre: Offset, radius: Float, stroke: Float, paint: FramePaint,
) {
    val field = radius + stroke * 0.6f
    val orbHues = listOf(
        Color(0xFFF472B6), // pink
        Color(0xFFFDE68A), // gold
        Color(0xFF34D399), // emerald
        Color(0xFF38BDF8), // sky
        Color(0xFFA78BFA), // violet
    )

    // The corona cloak breathing around the whole field.
    belt(paint.deep, centre, field * 1.14f, phase, 56, 4001, size = stroke * 3.8f,
        alpha = 0.18f, spread = stroke * 1.0f)

    // Each orb hue in its own arc: wide misty glows and smaller cores.
    orbHues.forEachIndexed { index, hue ->
        for (i in 0..8) {
            val offset = index / orbHues.size.toFloat()
            // Each hue gets nine orbs across its fifth of the ring: i/8/5 spans 0 to 0.2 turn, so
            // the last orb of one hue lands where the next hue starts. All arcs turn 0.25 turn per
            // cycle.
            val angle = (i / 8f / orbHues.size + offset + phase * 0.25f) * 2f * PI.toFloat()
            val pos = centre + Offset(cos(angle), sin(angle)) * field
            blob(softBlob(hue), pos, stroke * 2.4f, alpha = 0.20f)              // mist
            blob(softBlob(hue), pos, stroke * 0.85f, alpha = 0.42f)             // orb
        }
    }

    // Rising motes cycling through the hues, long and short in turn.
    for (i in 0..27) {
        val offset = i / 28f
        val angle = (offset + phase * 0.06f) * 2f * PI.toFloat()
        // Hue index is (i / 6) % 5, so consecutive groups of six motes share a hue, and motes 24
        // to 27 take the last hue.
        val hue = orbHues[(i / 6) % orbHues.size]
        val hot = i % 2 == 0
        // Even motes reach 3.4 stroke units, odd ones 1.9.
        val span = if (hot) stroke * 3.4f else stroke * 1.9f
        for (t in 0..5) {
            val reach = t / 5f
            val distance = field + span * reach
            val pos = centre + Offset(cos(angle), sin(angle)) * distance
            blob(softBlob(hue), pos, stroke * (0.85f - 0.55f * reach), alpha = (1f - reach).pow(1.3f) * 0.34f)
        }
    }

    // The crest: five gold flames fanning upward from the top of the field,
    // pulsing in length, with a white apex above them.
    ring(centre, field, stroke * 0.5f, Color.White.copy(alpha = 0.85f))
    val breath = 0.88f + 0.12f * sin(phase * 2f * PI.toFloat())
    val flames = listOf(
        -1f to 0.5f,
        -0.5f to 0.76f,
        0f to 1f,
        0.5f to 0.76f,
        1f to 0.5f,
    )
    for ((flank, height) in flames) {
        // The five flames fan up to ±0.58 rad around straight up.
        val a0 = flank * 0.58f - PI.toFloat() / 2f
        for (t in 0..6) {
            val reach = t / 6f
            // Flame lengths are 3.4 units × height × breath, breath pulsing 0.76 to 1.0 once per
            // cycle.
            val rr = field + reach * stroke * 3.4f * height * breath
            val pos = centre + Offset(cos(a0), sin(a0)) * rr
            blob(softBlob(Color(0xFFFDE68A)), pos, stroke * (1.1f - 0.7f * reach),
                alpha = (1f - reach).pow(1.2f) * 0.5f)
            blob(paint.white, pos, stroke * (0.4f - 0.26f * reach), alpha = (1f - reach).pow(1.1f) * 0.8f)
        }
    }
    blob(paint.white, centre + Offset(0f, -(field + breath * stroke * 3.8f)), stroke * 0.62f, alpha = 0.95f)

    // A loose crown of motes turning against the orbs.
    for (i in 0..5) {
        // The crown turns one lap per cycle against the phase, opposite to the orbs.
        val angle = (i / 6f - phase) * 2f * PI.toFloat()
        val pos = centre + Offset(cos(angle), sin(angle)) * (field * 1.28f)
        // Motes 0 to 4 take the five orb hues in order, and the sixth is white.
        val dot = if (i == 5) Color.White else orbHues[i]
        blob(softBlob(dot), pos, stroke * 1.5f, alpha = 0.55f)
        blob(paint.white, pos, stroke * 0.45f, alpha = 0.9f)
    }
}

/**
 * Period in milliseconds for one 0→1 phase cycle of each frame style. BOLT's 1400 ms with 14
 * discharges per cycle gives a new bolt every 100 ms.
 */
private fun periodMs(style: FrameStyle): Int = when (style) {
    FrameStyle.FLAT        -> 10000
    FrameStyle.BOLT        -> 1400
    FrameStyle.VORTEX      -> 4800
    FrameStyle.ORBIT       -> 7000
    FrameStyle.SIGNAL      -> 3000
    FrameStyle.FIRERING    -> 3400
    FrameStyle.NEONBLOOM   -> 4200
    FrameStyle.DUALSMOKE   -> 5200
    FrameStyle.BLUEFLAME   -> 3600
    FrameStyle.NEBULA      -> 9000
    FrameStyle.PLASMA      -> 2600
    FrameStyle.MOLTEN      -> 5600
    FrameStyle.FROST       -> 4800
    FrameStyle.LVL_SPARK   -> 6000
    FrameStyle.LVL_COMET   -> 3200
    FrameStyle.LVL_TWIN    -> 5400
    FrameStyle.LVL_EMBER   -> 3800
    FrameStyle.LVL_CROWN   -> 4600
    FrameStyle.LVL_ORBIT   -> 6400
    FrameStyle.LVL_PLASMA       -> 2400
    FrameStyle.LVL_NEBULA      -> 9000
    FrameStyle.LVL_SUPERNOVA   -> 3000
    FrameStyle.LVL_LEGEND      -> 4000
    FrameStyle.VIP_REGALIA -> 9000
}

/**
 * Period in milliseconds for one phase cycle of each skin. Skins loop more slowly than frames,
 * from 6 s (GRID, LIQUIDGOLD) to 20 s (NEBULA).
 */
private fun periodMs(style: SkinStyle): Int = when (style) {
    SkinStyle.FLAT         -> 10000
    SkinStyle.AURORA       -> 16000
    SkinStyle.WAVES        -> 9000
    SkinStyle.STARS        -> 12000
    SkinStyle.RAYS         -> 14000
    SkinStyle.BUBBLES      -> 13000
    SkinStyle.NEBULA       -> 20000
    SkinStyle.EMBERS       -> 8000
    SkinStyle.NEONFOG      -> 18000
    SkinStyle.GRID         -> 6000
    SkinStyle.SILK         -> 15000
    SkinStyle.LIQUIDGOLD   -> 6000
    SkinStyle.OBSIDIAN     -> 7000
    SkinStyle.SMOKEDGLASS  -> 6500
    SkinStyle.VELVET       -> 9000
}
