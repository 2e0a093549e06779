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

private val NIGHT = Color(0xFF0A0714)
private val EMBER_CORE = Color(0xFFFFF1C2)

private const val HALF_PI = (PI / 2).toFloat()
private const val TAU = (PI * 2).toFloat()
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
    val transition = rememberInfiniteTransition(label = "cosmetic-frame")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(periodMs(style), easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase"
    )
    val paint = rememberFramePaint(colorA, colorB)

    Box(modifier = modifier.size(frameSize), contentAlignment = Alignment.Center) {
        // requiredSize ignores the Box's size limit, so the canvas can grow past it. With
        // frameSize 100.dp the canvas is 170.dp, centred, overhanging 35.dp on each side.
        Canvas(modifier = Modifier.requiredSize(frameSize * GLOW_SPAN)) {
            val centre = center
            // Based on frameSize rather than the canvas, so GLOW_SPAN does not change the frame
            // geometry. With 100.dp the radius is 41.dp.
            val radius = frameSize.toPx() * PICTURE_RATIO
            // 6.2% of frameSize, but at least 1.6.dp. A 20.dp frame gives 1.24.dp, which is raised
            // to 1.6.dp.
            val width = (frameSize.toPx() * STROKE_UNIT).coerceAtLeast(MIN_UNIT.dp.toPx())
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
                FrameStyle.VIP_REGALIA -> drawVipRegalia(phase, centre, radius, width)
            }
        }
        // Comes after the canvas, so the avatar is drawn over the frame.
        content()
    }
}

@Composable
private fun rememberFramePaint(a: Color, b: Color): FramePaint {
    // Keyed on both colours, so the brushes are rebuilt only when a colour changes.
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
 * Unit radius centred at the origin, so it only lines up when drawn under a transform that scales
 * it to size, as blob and streak do. Full colour at the centre, 40% alpha at 0.42 of the radius,
 * transparent at the edge.
 */
private fun softBlob(color: Color) = Brush.radialGradient(
    0f to color,
    0.42f to color.copy(alpha = 0.4f),
    1f to Color.Transparent,
    center = Offset.Zero,
    radius = 1f
)

/**
 * Draws the unit-radius [baseBrush] at [at], scaled to [radius] and stretched
 * vertically by [stretchY], faded to [alpha]. Nothing is drawn when the blob
 * would be invisible or empty.
 */
private fun DrawScope.blob(
    baseBrush: Brush,
    at: Offset,
    radius: Float,
    alpha: Float,
    stretchY: Float = 1f
) {
    // Alpha at or below 0.004 is under one 8-bit step (1/255 ≈ 0.0039), so it would not show; a
    // zero or negative radius would collapse or mirror the scaled circle.
    if (alpha <= 0.004f || radius <= 0f) return
    val canvas = drawContext.canvas
    val transform = drawContext.transform
    val saved = drawContext.size
    // The translate and scale apply only until the restore in the finally block, so later draws
    // keep the caller's coordinates even if drawing throws.
    canvas.save()
    try {
        transform.translate(at.x, at.y)
        transform.scale(radius, radius * stretchY, Offset.Zero)
        // The brush and circle are both unit-sized at the origin; the transform above gives them
        // their real position and size.
        drawCircle(baseBrush, radius = 1f, center = Offset.Zero, alpha = alpha.coerceAtMost(1f))
    } finally {
        canvas.restore()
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
        // Rotation takes degrees. Because rotation comes before scaling, the length stays along
        // the streak's own axis at any angle.
        transform.rotate(radians * DEGREES, Offset.Zero)
        transform.scale(length, width, Offset.Zero)
        drawCircle(brush, radius = 1f, center = Offset.Zero, alpha = alpha.coerceAtMost(1f))
    } finally {
        canvas.restore()
        drawContext.size = saved
    }
}

private const val GLOW_SPAN = 1.7f
private const val PICTURE_RATIO = 0.41f
private const val STROKE_UNIT = 0.062f
private const val MIN_UNIT = 1.6f
private const val VORTEX_ARMS = 4
private const val VORTEX_STEPS = 22
private const val WISP_STEPS = 10
