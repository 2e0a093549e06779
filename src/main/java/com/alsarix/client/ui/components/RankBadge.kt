package com.alsarix.client.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/** Parse a `#RRGGBB` tier color, falling back to [fallback] on anything invalid. */
fun parseHexColor(hex: String?, fallback: Color): Color {
    val s = hex?.trim()?.removePrefix("#") ?: return fallback
    // Only the exact RRGGBB form is accepted, so "#FFF" or an 8-digit ARGB value returns fallback.
    if (s.length != 6) return fallback
    val v = s.toLongOrNull(16) ?: return fallback
    // Six hex digits fill only the low 24 bits, so alpha is forced opaque. For example, "1E90FF"
    // becomes 0xFF1E90FF.
    return Color(0xFF000000L or v)
}

/** WCAG-style linearization of a single sRGB channel. */
private fun luminanceChannel(c: Float): Float =
    if (c <= 0.03928f) c / 12.92f else ((c + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()

private fun luminance(c: Color): Float =
    0.2126f * luminanceChannel(c.red) + 0.7152f * luminanceChannel(c.green) + 0.0722f * luminanceChannel(c.blue)

private fun contrastRatio(a: Color, b: Color): Float {
    val la = luminance(a)
    val lb = luminance(b)
    // The 0.05 offsets keep the ratio finite on pure black and bound it to 1..21. For example,
    // white on black gives 1.05 / 0.05 = 21.
    return (max(la, lb) + 0.05f) / (min(la, lb) + 0.05f)
}

/**
 * Returns [color] unchanged if it reaches [minRatio] contrast on [background]; otherwise it is
 * blended toward white (dark background) or black (light background) just enough to be readable.
 */
fun readableOn(color: Color, background: Color, minRatio: Float = 4.5f): Color {
    if (contrastRatio(color, background) >= minRatio) return color
    // Binary search for the smallest blend toward the pole that clears the contrast bar.
    val pole = if (luminance(background) < 0.5f) Color.White else Color.Black
    var lo = 0f; var hi = 1f
    var best = color
    // Twelve halvings narrow the blend factor to within 1/4096. If no tried blend clears minRatio,
    // best stays as the unblended input.
    repeat(12) {
        val t = (lo + hi) / 2f
        val cand = lerp(color, pole, t)
        if (contrastRatio(cand, background) >= minRatio) { best = cand; hi = t } else lo = t
    }
    return best
}

/** Tier color parsed from [hex], nudged (minimally) so it reads on the app's surface. */
@Composable
fun rankTextColor(hex: String?, fallback: Color): Color =
    readableOn(parseHexColor(hex, fallback), MaterialTheme.colorScheme.surface)

/**
 * A null or unrecognized key shows the Shield icon.
 */
private fun rankIcon(key: String?): ImageVector = when (key) {
    "diamond" -> Icons.Filled.Diamond
    "gold" -> Icons.Filled.WorkspacePremium
    "silver" -> Icons.Filled.AutoAwesome
    "emerald" -> Icons.Filled.MilitaryTech
    else -> Icons.Filled.Shield
}

private fun isVip(key: String?): Boolean = key == "diamond"

/**
 * Tier badge with a colored gradient pill and an icon. The Diamond tier renders a premium
 * "VIP" effect: a brighter border and a slow shimmering highlight sweep.
 */
@Composable
fun RankBadge(
    label: String,
    hex: String?,
    modifier: Modifier = Modifier,
    tier: String? = null,
    compact: Boolean = false,
) {
    // A blank label renders nothing at all, not even an empty pill.
    if (label.isBlank()) return
    val tint = parseHexColor(hex, MaterialTheme.colorScheme.primary)
    val vip = isVip(tier)

    // Keep the label/icon legible against the surface.
    val fg = readableOn(tint, MaterialTheme.colorScheme.surface)

    // VIP: the highlight slides across continuously; other tiers use a fixed 0.
    val sheen = if (vip) {
        // Both branches yield a State<Float>, so sheen.value reads the same way whether or not the
        // animation runs.
        val inf = rememberInfiniteTransition(label = "vip")
        inf.animateFloat(
            initialValue = -1f,
            targetValue = 2f,
            animationSpec = infiniteRepeatable(
                animation = tween(2600, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "sheen",
        )
    } else remember { mutableFloatStateOf(0f) }

    // VIP: tier hue with a drifting white highlight; otherwise a two-alpha tier-hue fill.
    val brush = if (vip) {
        Brush.linearGradient(
            colors = listOf(tint.copy(alpha = 0.22f), Color.White.copy(alpha = 0.28f), tint.copy(alpha = 0.22f)),
            start = Offset(sheen.value * 220f, 0f),
            end = Offset(sheen.value * 220f + 120f, 60f),
        )
    } else {
        Brush.linearGradient(
            colors = listOf(tint.copy(alpha = 0.20f), tint.copy(alpha = 0.10f)),
        )
    }
    // 50 percent corners turn the row into a pill at any height.
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .clip(shape)
            .background(brush)
            .border(width = if (vip) 1.2.dp else 0.8.dp, color = tint.copy(alpha = if (vip) 0.85f else 0.4f), shape = shape)
            .padding(horizontal = if (compact) 7.dp else 11.dp, vertical = if (compact) 2.dp else 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            rankIcon(tier),
            contentDescription = null,
            modifier = Modifier.size(if (compact) 11.dp else 15.dp),
            tint = fg,
        )
        Spacer(Modifier.width(4.dp))
        Text(
            label,
            color = fg,
            style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
            fontWeight = if (vip) FontWeight.Bold else FontWeight.SemiBold,
            letterSpacing = if (vip) 0.6.sp else 0.sp,
        )
    }
}
