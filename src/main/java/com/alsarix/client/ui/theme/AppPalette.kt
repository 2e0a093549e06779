package com.alsarix.client.ui.theme

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import com.alsarix.client.R

/**
 * Six accent colour palettes.
 *
 * Each palette only supplies the two accent colours — [darkPrimary] and
 * [darkSecondary] for the dark theme, [lightPrimary] and [lightSecondary] for
 * the light one. [AlsaRixTheme] turns those into a full Material 3 colour scheme.
 *
 * @property titleRes string resource id of the palette's display name
 */
enum class AppPalette(
    @StringRes val titleRes: Int,
    val darkPrimary: Color,
    val darkSecondary: Color,
    val lightPrimary: Color,
    val lightSecondary: Color,
) {
    /** Violet. Default. */
    VIOLET(
        titleRes = R.string.palette_violet,
        darkPrimary = GradientViolet,
        darkSecondary = Color(0xFF4F8DF7),
        lightPrimary = LightPrimary,
        lightSecondary = Color(0xFF3B82F6),
    ),

    /** Blue. */
    OCEAN(
        titleRes = R.string.palette_ocean,
        darkPrimary = Color(0xFF38BDF8),
        darkSecondary = Color(0xFF2563EB),
        lightPrimary = Color(0xFF0EA5E9),
        lightSecondary = Color(0xFF1D4ED8),
    ),

    /** Green / cyan. */
    EMERALD(
        titleRes = R.string.palette_emerald,
        darkPrimary = Color(0xFF34D399),
        darkSecondary = Color(0xFF06B6D4),
        lightPrimary = Color(0xFF059669),
        lightSecondary = Color(0xFF0891B2),
    ),

    /** Orange / red. */
    SUNSET(
        titleRes = R.string.palette_sunset,
        darkPrimary = Color(0xFFFB923C),
        darkSecondary = Color(0xFFF43F5E),
        lightPrimary = Color(0xFFEA580C),
        lightSecondary = Color(0xFFE11D48),
    ),

    /** Pink / purple. */
    ROSE(
        titleRes = R.string.palette_rose,
        darkPrimary = Color(0xFFF472B6),
        darkSecondary = Color(0xFFA855F7),
        lightPrimary = Color(0xFFDB2777),
        lightSecondary = Color(0xFF9333EA),
    ),

    /** Gold / orange. */
    GOLD(
        titleRes = R.string.palette_gold,
        darkPrimary = Color(0xFFF59E0B),
        darkSecondary = Color(0xFFD97706),
        lightPrimary = Color(0xFFD97706),
        lightSecondary = Color(0xFFB45309),
    ),
}
