package com.alsarix.client.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Dark colour scheme — dark surfaces with a violet primary.
 *
 * The selected [AppPalette] later replaces primary, primary container and
 * secondary.
 */
private val DarkColors = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = Color.White,
    primaryContainer = PrimaryDark,
    onPrimaryContainer = Color.White,

    secondary = GradientBlue,
    onSecondary = Color.White,

    background = DarkBackground,
    onBackground = DarkOnSurface,

    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceMuted,

    error = Danger,
    onError = Color.White,

    outline = DarkOutline,
)

/** Light colour scheme. Used whenever the theme resolves to light. */
private val LightColors = lightColorScheme(
    primary = LightPrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE6DEFD),
    onPrimaryContainer = Color(0xFF2A1A6B),

    secondary = GradientBlue,
    onSecondary = Color.White,

    background = LightBackground,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceMuted,
    error = Danger,
    onError = Color.White,
    outline = LightOutline,
)

/**
 * Top-level Compose theme wrapper.
 *
 * @param themeMode  the user-selected [ThemeMode] (System / Light / Dark)
 * @param palette the user-selected accent [AppPalette] (recolours primary and secondary)
 */
@Composable
fun AlsaRixTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    palette: AppPalette = AppPalette.VIOLET,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device setting; DARK and LIGHT ignore it.
    val darkTheme = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
    }

    // Primary, primary container and secondary come from the user's accent
    // palette — everything else (surfaces, semantic colours) stays fixed.
    val baseScheme = if (darkTheme) DarkColors else LightColors
    // Computed once because it fills both primary and primaryContainer.
    val primary = if (darkTheme) palette.darkPrimary else palette.lightPrimary
    // Primary container takes the accent itself, replacing the base container colours;
    // onPrimaryContainer is not overridden, so it keeps the base scheme's value over the accent.
    val colorScheme = baseScheme.copy(
        primary = primary,
        primaryContainer = primary,
        secondary = if (darkTheme) palette.darkSecondary else palette.lightSecondary,
    )

    // Match the system status / navigation bar icons to our theme so they
    // stay readable (dark icons on light backgrounds, etc.).
    val view = LocalView.current
    // Edit mode (layout preview) has no real window to adjust.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so bar icons follow mode changes.
        SideEffect {
            // Leaves the bars untouched when the view's context is not an Activity.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val insets = WindowCompat.getInsetsController(window, view)
            // A light-appearance bar draws dark icons, which is what light backgrounds need.
            insets.isAppearanceLightStatusBars = !darkTheme
            insets.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography,
        content = content,
    )
}
