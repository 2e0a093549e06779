package com.alsarix.client.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

private val NIGHT = Color(0xFF0A0714)

private val EMBER_CORE = Color(0xFFFFF1C2)

private fun DrawScope.drawNebulaSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    skinBase(from, to, darken = 0.62f)
    val w = size.width
    val h = size.height
    val min = size.minDimension
    drawNebulaCloud(time, w, min, h, 0.28f, 0.34f, paint.body, 0.30f, 0)
    drawNebulaCloud(time, w, min, h, 0.70f, 0.60f, paint.hot, 0.24f, 1)
    drawNebulaCloud(time, w, min, h, 0.48f, 0.20f, paint.white, 0.07f, 2)
    repeat(70) { i ->
        val seedX = noise(i * 1.1f, 91)
        val seedY = noise(i * 2.3f, 97)
        val seedR = noise(i * 3.7f, 101)
        // This maps sin onto 0..1. The i * 1.7f term keeps stars from twinkling together.
        val twinkle = (sin(6.2831855f * time * 1.5f + i * 1.7f) * 0.5f + 0.5f)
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
    maxR: Float,
    layer: Int,
) {
    repeat(14) { i ->
        val nx = noise(i * 1.7f, 20 + layer)
        val ny = noise(i * 3.1f, 30 + layer)
        val nr = noise(i * 5.3f, 40 + layer)
        // Blobs start one radian apart. Each higher layer orbits faster: 0.08, 0.16 and 0.24 turns
        // per time unit.
        val orbit = i.toFloat() + time * 6.2831855f * 0.08f * (layer + 1)
        blob(
            brush = brush,
            at = Offset(
                x = w * fx + cos(orbit) * min * 0.34f * ny,
                y = h * fy + sin(orbit) * min * 0.30f * nr,
            ),
            radius = min * (0.12f + 0.30f * abs(nx)),
            alpha = maxR * (0.5f + 0.5f * abs(ny)),
        )
    }
}

private fun DrawScope.drawEmbersSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    val w = size.width
    val h = size.height
    val min = size.minDimension
    // Embers rise from the bottom of the screen.
    drawRect(Brush.verticalGradient(0f to NIGHT, 0.55f to from, 1.0f to to, startY = 0f, endY = h))
    drawRect(Color.Black.copy(alpha = 0.42f))
    repeat(9) { i ->
        val sway = noise(i * 2.7f, 21)
        val pulse = sin(6.2831855f * time * 0.8f + i * 1.4f) * 0.5f + 0.5f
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
        // Each ember starts at its own phase (i / 30) and rises at its own speed, so they never
        // move in lockstep. The % 1f wraps the climb, e.g. i = 15, rise = 0, time = 1 gives 0.5 +
        // 0.5 = 1.0, which wraps to 0.
        val progress = ((i / 30f) + (0.5f + 0.5f * abs(rise)) * time) % 1f
        val x = w * (0.5f + 0.5f * born) + sin(time * 6.2831855f * 1.4f + i) * min * 0.09f * progress
        // The range runs from 1.02h to -0.08h, so embers appear below the bottom edge and leave
        // above the top instead of popping in view.
        val y = h * (1.02f - progress * 1.10f)
        // This local shadows DrawScope.size, so inside the loop size is the ember radius, not the
        // canvas size. Embers shrink to half their radius by the top.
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
    drawNeonFogLayer(time, w, min, h, paint.body, direction = -1f, centre = 0.30f, layer = 0)
    drawNeonFogLayer(time, w, min, h, paint.hot, direction = 1f, centre = 0.70f, layer = 1)
    repeat(10) { i ->
        blob(
            brush = paint.white,
            at = Offset(w * 0.5f + sin(time * 6.2831855f + i * 0.6f) * min * 0.10f, h * (i / 9f)),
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
        // The % 1f wraps each blob back across its band. The direction argument makes the two fog
        // layers drift opposite ways.
        val offset = (i / 16f + time * (0.10f + 0.05f * abs(drift))) % 1f
        blob(
            brush = brush,
            at = Offset(
                x = w * (centre + (offset - 0.5f) * direction * 0.55f) + wobble * min * 0.25f,
                y = h * (0.5f + 0.45f * bob),
            ),
            radius = min * (0.22f + 0.34f * abs(wobble)),
            alpha = 0.06f + 0.13f * (sin(6.2831855f * time + i * 1.7f) * 0.5f + 0.5f),
        )
    }
}

private fun DrawScope.drawGridSkin(time: Float, from: Color, to: Color, paint: SkinPaint) {
    // A classic "road to the horizon" synth grid under a vast neon sun.
    val w = size.width
    val h = size.height
    val min = size.minDimension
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
    val sunRect = Rect(
        Offset(sunCentre.x - sunRadius, sunCentre.y - sunRadius),
        Size(sunRadius * 2f, sunRadius * 2f),
    )
    // The clip keeps the gradient and the dark bands inside the sun disc.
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
    // The floor of 1px keeps grid lines visible on very small canvases.
    val strokeW = (min * 0.008f).coerceAtLeast(1f)
    // Lines fanning out from the horizon toward the bottom edge.
    val vanish = Offset(w * 0.5f, horizon)
    repeat(15) { i ->
        val x = w * 0.5f + (i - 7) * w * 0.42f
        line(vanish.copy(x = w * 0.5f + (i - 7) * min * 0.07f), Offset(x, h), strokeW, to.copy(alpha = 0.42f))
    }
    // Receding horizontal lines that scroll toward the viewer.
    repeat(9) { i ->
        val depth = (i / 9f + time * 0.5f) % 1f
        // Squaring depth bunches lines near the horizon and spreads them toward the viewer. Depth
        // 0.5 lands a quarter of the way down.
        val y = horizon + (h - horizon) * depth * depth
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
        val strength = if (r % 2 == 0) 0.12f else 0.055f
        repeat(26) { i ->
            val u = i / 25f
            val phase = time * 6.2831855f
            val y = h * (0.5f
                + sin(u * 3.1f + phase * 0.5f + r * 1.5f) * 0.24f
                + sin(u * 6.7f - phase * 0.3f + r) * 0.10f)
            blob(brush, Offset(w * u, y), min * 0.26f, strength, stretchY = 0.55f)
        }
    }
}
