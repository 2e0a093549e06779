/*
 * Draws a circular ring around an avatar whose style depends on a member's rank. frameLevel scales
 * rank against tierCount to a level from 0 to MAX_LEVEL. RankFrame uses that level to choose the
 * ring style, the glow and the rotation, then centers its content inside. RankedAvatar parses a
 * hex color, falling back to the theme primary, and shrinks a MemberAvatar by INSET_RATIO so it
 * fits inside the ring.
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
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Highest level; only this level rotates and gets the stronger glow alpha.
 */
private const val MAX_LEVEL = 4

private const val STROKE_RATIO = 0.075f

private const val INSET_RATIO = 0.18f

@Composable
fun RankFrame(
    rank: Int,
    tierCount: Int,
    color: Color,
    frameSize: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val level = frameLevel(rank, tierCount)
    // Ratio of frameSize in dp, clamped: a 40dp frame gives 3.0, a 60dp frame clamps to 3.4, and a
    // 10dp frame rises to 1.2.
    val strokeWidth = (STROKE_RATIO * frameSize.value).coerceIn(1.2f, 3.4f)

    // Only the top level animates; lower levels keep a fixed rotation of zero.
    val sweep: State<Float> = if (level >= MAX_LEVEL) {
        rememberInfiniteTransition(label = "rank-frame").animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(5200, easing = LinearEasing), RepeatMode.Restart),
            label = "sweep",
        )
    } else {
        // A fixed state keeps sweep a State in both branches, so level 3 reads 0 and shows the
        // gradient ring without turning.
        remember { mutableFloatStateOf(0f) }
    }

    Box(modifier = modifier.size(frameSize), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(frameSize)) {
            val strokePx = strokeWidth.dp.toPx()
            // Half the stroke lies outside the path, so both the offset and the diameter below
            // leave room for it to stay inside the canvas.
            val inset = strokePx / 2f
            val diameter = size.minDimension - strokePx
            val topLeft = Offset(inset, inset)
            val arcSize = Size(diameter, diameter)
            val dimAlpha = 0.45f

            // Levels 3 and up draw a rotating sweep-gradient ring; levels 0 to 2 draw a plain full
            // arc, which is dimmed to 0.45 alpha at level 0.
            when {
                level >= 3 -> rotate(degrees = sweep.value, pivot = center) {
                    drawCircle(
                        brush = Brush.sweepGradient(
                            listOf(
                                color.copy(alpha = 0.35f),
                                color,
                                Color.White.copy(alpha = 0.85f),
                                color,
                                color.copy(alpha = 0.35f),
                            ),
                        ),
                        radius = diameter / 2f,
                        style = Stroke(width = strokePx),
                    )
                }
                else -> drawArc(
                    color = color.copy(alpha = if (level == 0) dimAlpha else 0.95f),
                    startAngle = 0f,
                    sweepAngle = 360f,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arcSize,
                    style = Stroke(width = strokePx),
                )
            }

            // Adds a thin outer ring from level 2 up; its diameter is only half a stroke smaller
            // than the canvas.
            if (level >= 2) {
                val glowDiameter = size.minDimension - strokePx * 0.5f
                // Skips the glow when the canvas is too small for it to sit clear of the stroke.
                if (glowDiameter - strokePx * 1.1f > 0f) {
                    drawCircle(
                        color = color.copy(alpha = if (level >= MAX_LEVEL) 0.7f else dimAlpha),
                        radius = glowDiameter / 2f,
                        style = Stroke(width = strokePx * 0.32f),
                    )
                }
            }
        }

        // Called after the Canvas, so the content draws on top of the ring.
        content()
    }
}

@Composable
fun RankedAvatar(
    avatarKey: String?,
    avatarUrl: String?,
    rank: Int,
    tierCount: Int,
    hexColor: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val accent = parseHexColor(hexColor, MaterialTheme.colorScheme.primary)
    RankFrame(rank = rank, tierCount = tierCount, color = accent, frameSize = size, modifier = modifier) {
        // 18% smaller than the frame, e.g. 50dp gives 41dp.
        MemberAvatar(
            key = avatarKey,
            diameter = size - size * INSET_RATIO,
            onClick = onClick,
            imageUrl = avatarUrl,
        )
    }
}

fun frameLevel(rank: Int, tierCount: Int): Int {
    // With fewer than two tiers every rank gets level 0, which also avoids dividing by a maxRank
    // of zero.
    if (tierCount <= 1) return 0
    val maxRank = tierCount - 1
    // Example with tierCount 6 (maxRank 5): rank 3 gives 2.4, which rounds to 2; rank 5 gives 4;
    // rank 9 is first clamped to 5.
    return ((rank.coerceIn(0, maxRank)).toFloat() / maxRank * MAX_LEVEL).roundToInt().coerceIn(0, MAX_LEVEL)
}
