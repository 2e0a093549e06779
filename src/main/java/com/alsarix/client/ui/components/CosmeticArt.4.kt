package com.alsarix.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

// Draw block of the skin canvas: picks the painter for the style and feeds it the animation progress.
private fun cosmeticSkinDraw(
    style: SkinStyle,
    from: Color,
    to: Color,
    paint: SkinPaint,
    progress: State<Float>,
    scope: DrawScope,
): Unit = with(scope) {
    when (style) {
        SkinStyle.FLAT -> skinBase(from, to, darken = 0f)
        // Progress is read only here, during drawing, so each animation tick redraws the canvas.
        // FLAT never reads it and does not depend on it.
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
    SkinPaint(
        softBlob(from),
        softBlob(to),
        softBlob(Color.White),
        bokehOrb(to),
        bokehOrb(Color.White),
    )
}

/**
 * The stops lie in a unit circle at the origin, and everything beyond radius 1 is transparent.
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
    drawRect(
        brush = Brush.linearGradient(
            colors = listOf(from, to),
            start = Offset.Zero,
            end = Offset(size.width, size.height),
        ),
    )
    // A darken of zero skips the overlay entirely, so FLAT shows the bare gradient.
    if (darken > 0f) drawRect(Color.Black.copy(alpha = darken))
}

// --- Aurora: flowing ribbons of light ---------------------------------------
private fun DrawScope.drawAuroraSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.55f)
    val w = size.width
    val h = size.height
    val unit = size.minDimension
    repeat(4) { ribbon ->
        val brush = if (ribbon % 2 == 0) paint.hot else paint.body
        val base = (0.3f + 0.05f * ribbon) * p + ribbon / 4f
        // Ribbon positions wrap into -0.25..1.25 of the width, so a ribbon can jump while partly
        // off screen. For example, ribbon 2 at p = 2 has base 1.3 and baseX 1.05.
        val baseX = base % 1.5f - 0.25f
        for (i in 0..8) {
            val fi = i / 8f - 0.5f
            val sway = sin(p * 2f * PI.toFloat() + fi * 2.2f + ribbon * 1.7f) * unit * 0.10f
            val x = baseX * w + fi * unit * 0.42f + sway
            val y = h * (0.62f + 0.22f * sin(p * 2f * PI.toFloat() * 0.7f + i * 0.9f + ribbon))
            val lift = h * (0.34f + 0.16f * abs(noise(i.toFloat(), ribbon)))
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
    blob(paint.hot, Offset(w * 0.5f, h * 1.1f), w * 0.7f, alpha = 0.14f, stretchY = 0.35f)
}

// --- Waves: layered hills drifting in parallax ------------------------------
private fun DrawScope.drawWavesSkin(p: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.35f)
    val w = size.width
    val h = size.height
    val unit = size.minDimension
    val layers = 5
    // Layers draw from 4 down to 0. Each shade fills from its crest to below the bottom edge, so
    // later layers tint over the earlier ones.
    for (layer in layers - 1 downTo 0) {
        val depth = layer / (layers - 1f)
        val baseline = h * (0.30f + 0.62f * depth)
        val amp = unit * (0.05f + 0.05f * depth)
        val speed = 0.7f + 0.5f * depth
        val phase = PI.toFloat() * 2f * p * speed + layer
        val steps = 26
        val top = ArrayList<Offset>(30)
        // Sampling runs from -0.05w to 1.05w in steps of w/26, which gives about 29 points. The
        // crest therefore runs past both edges, and the list capacity of 30 covers them.
        var x = -w * 0.05f
        while (x <= w * 1.05f) {
            val y = baseline + amp * sin(x / w * 4.2f + phase)
            top.add(Offset(x, y))
            x += w / steps
        }
        val shade = Path()
        // The fill starts and ends 10 px below the canvas, so its bottom edge never shows.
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
        // Halving and adding 0.5 turns a value in -1..1 into a position fraction in 0..1.
        val sx = noise(fi * 1.1f, 7) * 0.5f + 0.5f
        val sy = noise(fi * 2.3f, 11) * 0.5f + 0.5f
        val randomness = noise(fi * 3.7f, 13)
        val twinkle = 0.5f + 0.5f * sin(p * 2f * PI.toFloat() * (1f + abs(randomness)) + fi * 1.9f)
        val radius = unit * (0.003f + 0.01f * randomness * randomness)
        val at = Offset(sx * w, sy * h)
        // Only stars with |randomness| above 0.86 get a halo. The twinkle value stays within 0..1.
        if (abs(randomness) > 0.86f) blob(paint.white, at, radius * 7f, alpha = 0.30f * twinkle)
        drawCircle(color = Color.White.copy(alpha = 0.25f + 0.7f * twinkle), center = at, radius = radius * (0.6f + twinkle * 0.7f))
    }
    // a looping shooting star
    val cycle = p % 1f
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
    // The origin sits above and to the left of the canvas, so the beams enter from outside the
    // frame.
    val origin = Offset(size.width * 0.14f, -size.height * 0.12f)
    val open = sin(p * 2f * PI.toFloat()) * 0.09f
    repeat(11) { i ->
        val angle = 0.34f + 0.15f * i + open
        val flicker = 0.5f + 0.5f * sin(p * 2f * PI.toFloat() + i * 1.3f)
        val alpha = 0.10f + 0.11f * flicker
        val length = unit * (1.5f + 0.7f * abs(noise(i.toFloat(), 4)))
        val dir = Offset(cos(angle), sin(angle))
        // The streak is centred half its length along the direction, so it begins at the origin.
        // The core covers 0.02..0.82 of that length.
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
        // Adding i/16 staggers the bubbles so they do not rise in step.
        val rise = (p * (0.5f + 0.4f * abs(randomness)) + fi / 16f) % 1f
        val x = w * (0.5f + 0.5f * seedX) + unit * 0.05f * sin(p * 2f * PI.toFloat() + fi)
        // y runs from 1.13h at rise 0 to -0.12h as rise approaches 1. Bubbles therefore appear and
        // vanish off screen.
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
