package com.alsarix.client.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

@Composable
fun CosmeticSkin(
    style: SkinStyle,
    primary: Color,
    secondary: Color,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "cosmetic-skin")
    val phase = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(periodMs(style), easing = LinearEasing), RepeatMode.Restart),
        label = "phase"
    )
    val paint = rememberSkinPaint(primary, secondary)

    // The draw lambda reads phase.value, not the value captured at composition, so each animation
    // frame only redraws and does not recompose. The State object stays the same across frames, so
    // this key does not rebuild the lambda.
    val painter: DrawScope.() -> Unit = remember(style, primary, secondary, paint, phase) {
        {
            drawCosmeticSkin(style, primary, secondary, paint, phase.value)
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
    val base = r + w * 1.0f
    // 6.2831855 is 2π, so spin makes one full turn per animation cycle.
    val spin = p * 6.2831855f

    for (j in 0 until 44) {
        val angle = j / 44f * 6.2831855f + spin * 0.12f
        val n1 = noise(j * 1.7f, seed = 6)
        val n2 = noise(j * 3.1f, seed = 14)
        val n3 = noise(j * 5.3f, seed = 22)
        // 0.7853982 is π/4, so the sign of facing splits the ring into two halves centred on
        // opposite diagonals. Each half gets one of the two colours.
        val facing = cos(angle - 0.7853982f)
        val warm = if (facing > 0) paint.body else paint.hot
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
        val crest = n * PI.toFloat()
        // A noise value of exactly 0 blows to the negative side.
        val side = if (n > 0) 1f else -1f
        // This uses the same half test as the smoke blobs, so a wisp takes the colour of the half
        // it leaves.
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

    belt(paint.deep, centre, base + outerSpread, p, 24, 2, w * 4.6f, 0.22f, outerSpread, -0.08f, 0.28f, 0.3f)
    belt(paint.body, centre, base + w * 0.4f, p, 32, 8, w * 3.0f, 0.26f, w * 1.2f, -0.13f, 0.22f, 0.42f)
    belt(paint.hot, centre, base, p, 36, 16, w * 1.8f, 0.34f, w * 0.6f, -0.18f, 0.15f, 0.48f)

    // Embers climb outward and fade as they go.
    for (i in 0 until 9) {
        val angle = noise(2.9f * i, seed = 44) * PI.toFloat() + 6.2831855f * p * 0.3f
        // The i/9 offset staggers the embers evenly along their climb. The % 1 restarts each one
        // at the inner edge with full alpha.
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

    belt(paint.deep, centre, base + spread, p, 26, 5, w * 5.0f, 0.19f, w * 2.0f, 0.05f, 0.3f, 0.18f)
    belt(paint.body, centre, base, p, 28, 13, w * 3.0f, 0.22f, w * 1.3f, 0.08f, 0.24f, 0.22f)
    belt(paint.hot, centre, base - w * 0.3f, p, 24, 29, w * 2.1f, 0.2f, w * 1.0f, 0.11f, 0.2f, 0.26f)

    for (i in 0 until 24) {
        val n1 = noise(i * 1.3f, seed = 61)
        val n2 = noise(2.7f * i, seed = 67)
        val spin = 6.2831855f * p
        val twinkle = sin(spin * 2f + i * 1.7f) * 0.5f + 0.5f
        drawCircle(
            color = Color.White.copy(alpha = 0.6f * twinkle * abs(n2) + 0.3f),
            radius = w * (twinkle * 0.13f + 0.1f),
            center = polar(centre, base + n1 * w * 2.0f, i / 24f * 6.2831855f + 0.08f * spin)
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

    // The seed steps from 0 to 9 across the cycle, for example p=0.35 gives 3. Each arc set is
    // redrawn identically for a tenth of the period and then jumps.
    val seed = floor(10f * p).toInt()
    for (k in 0 until 3) {
        val start = (noise(5.1f * k, seed) * 0.5f + 0.5f) * 6.2831855f
        val sweep = abs(noise(2.3f * k, seed)) * 1.4f + 1.1f
        val path = Path()
        // There are 19 points over 18 intervals, so s/18 runs from 0 to 1 and the path ends
        // exactly at start + sweep.
        for (s in 0 until 19) {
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
        val spin = 6.2831855f * p
        // Clamping at zero keeps each spot dark for half of its sine cycle.
        val glow = sin(spin * 1.5f + i * 1.3f).coerceAtLeast(0f)
        blob(
            paint.core,
            polar(centre, base, i / 14f * 6.2831855f + 0.09f * spin),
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
        val angle = i / 18f * 6.2831855f
        // Every third spike (i = 0, 3, …, 15) is roughly twice as long.
        val lobes = if (i % 3 == 0) 2.1f else 1.1f
        val tip = w * lobes
        // This is the signed distance around the ring between spike i and the phase, wrapped into
        // [-0.5, 0.5); the +1.5 keeps the % operand positive. Scaled by 7, a spike glows only
        // within 1/7 of a turn of the phase. For example, i=9 at p=0.6 gives (0.5-0.6+1.5)%1-0.5 =
        // -0.1, so sparkle = 0.3.
        val sparkle = (1f - abs(((i / 18f) - p + 1.5f) % 1f - 0.5f) * 7f).coerceAtLeast(0f)

        val tipPoint = polar(centre, base + tip, angle)
        // ±0.1186824 rad (about 6.8°) sets the half-width of each spike's base on the rim.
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
        // The white halo appears only near the peak, which is roughly the middle third of the glow
        // window.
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
    val steps = 10
    for (k in 0 until steps) {
        // t runs from 0 to 0.9 and never reaches 1, so the last blob keeps alpha × 0.01.
        val t = k / steps.toFloat()
        val depth = base + t * length
        // The t² term makes the wisp leave the rim straight and curl sideways further out.
        val fan = angle + side * t * t * 1.15f
        blob(
            brush,
            polar(centre, depth, fan),
            span * (1.25f - t * 0.95f),
            alpha * (1f - t) * (1f - t)
        )
    }
}
