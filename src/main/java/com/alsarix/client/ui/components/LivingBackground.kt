/*
 * Draws a full-screen animated backdrop of three soft, tilted ellipses whose colors follow the VPN
 * connection state. The composable collects VpnManager.state, maps it to a Mood of three colors
 * and a cycle length, and eases each value toward that target with tween animations. A frame loop
 * in a LaunchedEffect advances a shared 0..1 phase. The Canvas reads that phase to place, size and
 * tilt each lobe through drawRibbon. drawRibbon saves the canvas, applies the rotation and
 * vertical squash around the lobe's center, paints a radial gradient, then restores the canvas.
 */
package com.alsarix.client.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.service.VpnManager
import com.alsarix.client.ui.theme.accent
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.ui.theme.warning
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The whole-screen aurora backdrop.
 *
 * - **Colors follow [VpnManager.state]** with a slow ease ([tween]).
 * - Each color "blob" is a radial brush, scaled by an ellipse transform and moved by a
 *   continuously rotating **phase**.
 * - The dark variant uses stronger alphas than the light one.
 */
@Composable
fun LivingBackground(modifier: Modifier = Modifier, animate: Boolean = true) {
    val state by VpnManager.state.collectAsStateWithLifecycle()
    val scheme = MaterialTheme.colorScheme
    // Light palette vs. dark palette: the dark one is more intense.
    val isLight = scheme.background.luminance() >= 0.5f

    // Shorter seconds mean faster drift: CONNECTING completes a cycle every 9 s, while
    // DISCONNECTED takes 22 s.
    val target = when (state) {
        VpnState.CONNECTED -> Mood(accent, scheme.secondary, accent, seconds = 15f)
        VpnState.CONNECTING -> Mood(warning, scheme.primary, warning, seconds = 9f)
        VpnState.STOPPING -> Mood(warning, scheme.secondary, warning, seconds = 12f)
        VpnState.ERROR -> Mood(danger, scheme.primary, danger, seconds = 18f)
        VpnState.DISCONNECTED -> Mood(scheme.primary, scheme.secondary, scheme.primary, seconds = 22f)
    }

    val leading by animateColorAsState(target.top, tween(1200), label = "auroraTop")
    val heart by animateColorAsState(target.middle, tween(1200), label = "auroraMiddle")
    val trailing by animateColorAsState(target.bottom, tween(1200), label = "auroraBottom")
    // The cycle length itself animates over 2 s, so a state change speeds up or slows down the
    // motion gradually instead of abruptly.
    val cycleSeconds by animateFloatAsState(target.seconds, tween(2000), label = "auroraSpeed")

    // A continuously wrapping 0..1 phase advance — it never snaps even
    // if the cycle speed changes as the connection state does.
    val phase = remember { mutableFloatStateOf(0f) }
    // rememberUpdatedState lets the long-running loop read the newest cycle without restarting the
    // effect. For example, 15 s becomes 15000 ms. coerceAtLeast keeps the divisor at 1 ms or more.
    val cycle by rememberUpdatedState((cycleSeconds * 1_000f).coerceAtLeast(1f))
    // Keyed on animate, so toggling it cancels and restarts the loop. When animate is false the
    // phase keeps its last value and the picture stands still.
    LaunchedEffect(animate) {
        if (!animate) return@LaunchedEffect
        // A value of 0 marks the first frame, which only records its timestamp, so no delta
        // measured from time zero is added.
        var last = 0L
        while (true) {
            withInfiniteAnimationFrameNanos { now ->
                if (last != 0L) {
                    val deltaMs = (now - last) / 1_000_000f
                    // A 16 ms frame on a 15000 ms cycle adds about 0.00107. The modulo wraps the
                    // phase back below 1, and since the phase becomes an angle of phase × 2π, the
                    // wrap causes no visible jump.
                    phase.floatValue = (phase.floatValue + deltaMs / cycle) % 1f
                }
                last = now
            }
        }
    }

    // Dark backgrounds get higher alphas so the lobes stay visible; isLight uses a 0.5 luminance
    // threshold.
    val topAlpha = if (isLight) 0.18f else 0.30f
    val middleAlpha = if (isLight) 0.16f else 0.27f
    val bottomAlpha = if (isLight) 0.14f else 0.24f

    Canvas(modifier = modifier) {
        // The phase is read inside the draw lambda, so each frame's change triggers a redraw
        // rather than a recomposition.
        val t = phase.floatValue * 2f * PI.toFloat()
        val w = size.width
        val h = size.height

        // Top lobe.
        drawRibbon(
            cx = w * 0.5f + sin(t) * w * 0.25f,
            cy = h * 0.06f + cos(t) * h * 0.09f,
            radius = w * 0.95f,
            height = (1f + sin(t) * 0.26f) * (h * 0.32f),
            rotationDeg = -8f + sin(t) * 12f,
            color = leading, alpha = topAlpha,
        )
        // Mid-screen lobe.
        drawRibbon(
            cx = w * 0.5f + cos(t + 1.1f) * w * 0.3f,
            cy = h * 0.44f + sin(t) * h * 0.1f,
            radius = w * 0.9f,
            height = (1f + cos(t) * 0.26f) * (h * 0.3f),
            rotationDeg = 7f - cos(t) * 13f,
            color = heart, alpha = middleAlpha,
        )
        // Lower lobe.
        drawRibbon(
            cx = w * 0.5f + sin(t + 2.2f) * w * 0.27f,
            cy = h * 0.82f + sin(t + 2.2f) * h * 0.09f,
            radius = w * 0.95f,
            height = (h * 0.32f) * (1f + sin(t + 0.7f) * 0.26f),
            rotationDeg = -5f + sin(t + 1.6f) * 11f,
            color = trailing, alpha = bottomAlpha,
        )
    }
}

/**
 * One soft blob: a [color]→transparent radial brush of [radius], squashed vertically to
 * [height] by the canvas transform `scale(1, height / radius)` and rotated around its center.
 */
private fun DrawScope.drawRibbon(
    cx: Float,
    cy: Float,
    radius: Float,
    height: Float,
    rotationDeg: Float,
    color: Color,
    alpha: Float,
) {
    val pivot = Offset(cx, cy)
    val savedSize = drawContext.size
    drawContext.canvas.save()
    try {
        drawContext.transform.run {
            rotate(degrees = rotationDeg, pivot = pivot)
            // Squashes the circle to an ellipse. With radius 900 and height 300, scaleY is about
            // 0.333. Because rotate was called first, the squashed shape is then tilted about the
            // same pivot.
            scale(scaleX = 1f, scaleY = height / radius, pivot = pivot)
        }
        // The gradient radius matches the circle radius, so the color fades to fully transparent
        // exactly at the edge.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(color.copy(alpha = alpha), Color.Transparent),
                center = pivot,
                radius = radius,
            ),
            radius = radius,
            center = pivot,
        )
    } finally {
        // Running in finally undoes the rotate and scale even if drawing throws, so the next lobe
        // starts from an untransformed canvas with its original size.
        drawContext.canvas.restore()
        drawContext.size = savedSize
    }
}
