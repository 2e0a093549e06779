package com.alsarix.client.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/** Draws the cosmetic skin filling the box, a dark scrim over it, and the content on top. */
@Composable
fun CosmeticSkinBox(
    style: SkinStyle,
    glow: Color,
    tint: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier) {
        // Box draws its children in order, so the skin goes first, then the scrim, then the
        // content.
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
    belt(paint.body, centre, r + w * 0.5f, p, 40, 3101, thickness = w * 1.5f, opacity = 0.16f, spacing = w * 0.3f)
    ring(centre, r + w * 0.5f, w * 0.85f, paint.hotColor.copy(alpha = 0.85f))
    ring(centre, r + w * 0.5f, w * 0.28f, paint.coreColor.copy(alpha = 0.95f))
    repeat(3) { off ->
        val a = (p + off / 3f) * 2f * PI.toFloat()
        val dot = Offset(centre.x + cos(a) * (r + w * 0.5f), centre.y + sin(a) * (r + w * 0.5f))
        blob(paint.core, dot, w * 1.5f, 0.55f)
        blob(paint.white, dot, w * 0.42f, 0.9f)
    }
}

private fun DrawScope.drawLevelComet(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    val head = w * 0.55f
    belt(paint.body, centre, r + head, p, 44, 3201, thickness = w * 1.6f, opacity = 0.15f, spacing = w * 0.30f)
    ring(centre, r + head, w * 0.7f, paint.bodyColor.copy(alpha = 0.7f))
    val tail = 22
    repeat(tail) { i ->
        val t = i / (tail - 1f)
        // The tail trails up to 0.3 of a turn behind the head, because t runs from 0 to 1 over 22
        // steps.
        val a = (p - t * 0.3f) * 2f * PI.toFloat()
        val pos = Offset(centre.x + cos(a) * (r + head), centre.y + sin(a) * (r + head))
        val fade = (1f - t).pow(1.5f)
        blob(paint.hot, pos, w * (1.9f - 1.25f * t), fade * 0.5f)
        // The core is drawn only near the head, where t < 0.25. There its radius w * (0.85 - 2t)
        // stays at 0.35w or more.
        if (t < 0.25f) blob(paint.core, pos, w * (0.85f - 2f * t), fade * 0.85f)
    }
    val headAngle = p * 2f * PI.toFloat()
    val head2 = Offset(centre.x + cos(headAngle) * (r + head), centre.y + sin(headAngle) * (r + head))
    blob(paint.white, head2, head, 0.95f)
}

private fun DrawScope.drawLevelTwin(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    belt(paint.body, centre, r + w * 0.35f, p, 40, 3301, thickness = w * 1.7f, opacity = 0.17f, spacing = w * 0.28f)
    // Using -p makes the outer belt turn against the inner one.
    belt(paint.hot, centre, r + w * 1.45f, -p, 40, 3302, thickness = w * 1.7f, opacity = 0.15f, spacing = w * 0.28f)
    ring(centre, r + w * 0.35f, w * 0.8f, paint.hotColor.copy(alpha = 0.9f))
    ring(centre, r + w * 1.45f, w * 0.6f, paint.bodyColor.copy(alpha = 0.75f))
    ring(centre, r + w * 0.35f, w * 0.24f, paint.coreColor.copy(alpha = 0.85f))
}

private fun DrawScope.drawLevelEmber(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    val lift = w * 0.55f
    belt(paint.deep, centre, r + lift, p, 46, 3401, thickness = w * 2.4f, opacity = 0.20f, spacing = w * 0.55f)
    belt(paint.body, centre, r + lift, p, 44, 3402, thickness = w * 1.6f, opacity = 0.26f, spacing = w * 0.32f)
    ring(centre, r + lift, w * 0.9f, paint.hotColor.copy(alpha = 0.9f))
    ring(centre, r + lift, w * 0.3f, paint.coreColor.copy(alpha = 0.95f))
    val embers = 11
    repeat(embers) { k ->
        val seed = k / embers.toFloat()
        // The phase wraps from 1 back to 0, so each ember starts again at the ring. For example,
        // with p = 0.95 and seed = 1/11 ≈ 0.091, life is about 0.041.
        val life = (p + seed) % 1f
        val rise = (r + lift) + life * w * 3.4f
        val fade = (1f - life).pow(1.6f)
        // Over one cycle of p, the whole ember pattern drifts 0.12 of a turn.
        val angle = (seed + 0.12f * p) * 2f * PI.toFloat()
        val pos = Offset(centre.x + rise * cos(angle), centre.y + rise * sin(angle))
        blob(paint.hot, pos, w * 1.1f * (1f - 0.4f * life), fade * 0.55f)
        blob(paint.core, pos, w * 0.36f, fade * 0.85f)
    }
}

private fun DrawScope.drawLevelCrown(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    belt(paint.deep, centre, r + w * 0.5f, p, 50, 3501, thickness = w * 2.8f, opacity = 0.18f, spacing = w * 0.7f)
    belt(paint.body, centre, r + w * 0.5f, p, 46, 3502, thickness = w * 1.9f, opacity = 0.26f, spacing = w * 0.34f)
    ring(centre, r + w * 0.5f, w * 1.0f, paint.hotColor.copy(alpha = 0.92f))
    ring(centre, r + w * 0.5f, w * 0.32f, paint.coreColor)
    val spokes = listOf(-0.92f to 0.55f, -0.46f to 0.78f, 0f to 1.0f, 0.46f to 0.78f, 0.92f to 0.55f)
    // Once per cycle of p, the beat swings between 0.72 and 1.0, so the spokes pulse.
    val beat = 0.86f + 0.14f * sin(2f * p * PI.toFloat())
    for ((spread, reach) in spokes) {
        // With y pointing down, -π/2 is straight up. The outer spokes lean about 0.51 rad to each
        // side.
        val base = -PI.toFloat() / 2f + spread * 0.55f
        val segments = 7
        repeat(segments) { k ->
            val s = k / (segments - 1f)
            val radius = (r + w * 0.5f) + s * w * 3.1f * reach * beat
            val pos = Offset(centre.x + radius * cos(base), centre.y + radius * sin(base))
            blob(paint.hot, pos, w * (1.15f - 0.75f * s), (1f - s).pow(1.2f) * 0.5f)
            blob(paint.core, pos, w * (0.42f - 0.28f * s), (1f - s).pow(1.1f) * 0.8f)
        }
    }
    // The white tip sits 0.5w * beat past the reach of the tallest spoke.
    blob(paint.white, Offset(centre.x, centre.y - ((r + w * 0.5f) + w * 3.6f * beat)), w * 0.6f, 0.9f)
}

private fun DrawScope.drawLevelOrbit(p: Float, centre: Offset, r: Float, w: Float, paint: FramePaint) {
    val strand = r + w * 0.6f
    belt(paint.body, centre, strand, p, 44, 3601, thickness = w * 2.0f, opacity = 0.18f, spacing = w * 0.40f)
    ring(centre, strand, w * 0.55f, paint.bodyColor.copy(alpha = 0.7f))
    // The list index sets each dot's phase a third of a turn apart. The tilt rotates each ring.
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
        val lx = (strand * 1.06f) * cos(a)
        val ly = ((strand * 1.06f) * 0.34f) * sin(a)
        // rotate() takes degrees, but cos and sin need radians.
        val ct = cos(tilt * PI.toFloat() / 180f)
        val st = sin(tilt * PI.toFloat() / 180f)
        // This maps the dot through the same steps as the transform above: y is squashed to 0.34,
        // then the point is rotated by tilt. That keeps each dot on its drawn ellipse.
        val dot = Offset(centre.x + lx * ct - ly * st, centre.y + lx * st + ly * ct)
        blob(paint.core, dot, w * 1.5f, 0.6f)
        blob(paint.white, dot, w * 0.48f, 0.95f)
    }
}
