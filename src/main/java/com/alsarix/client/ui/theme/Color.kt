package com.alsarix.client.ui.theme

import androidx.compose.ui.graphics.Color

//
// Raw colour tokens, referenced by name from Theme.kt and elsewhere.
// Accent palettes are expressed as [AppPalette] and recolour the single
// Material 3 scheme built in Theme.kt.

// Base dark-theme layout tokens (windows, cards, text).
val DarkBackground = Color(0xFF0B0A12)
val DarkSurface = Color(0xFF16131F)
val DarkSurfaceVariant = Color(0xFF221D33)
val DarkOnSurface = Color(0xFFECEAF6)
val DarkOnSurfaceMuted = Color(0xFF9A92B3)
val DarkOutline = Color(0xFF302A45)

// Default ("violet") dark accent.
val DarkPrimary = Color(0xFF8B6CFF)

// Light theme.
val LightBackground = Color(0xFFF4F2FC)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFDDD6F3)
val LightOnSurface = Color(0xFF1B1730)
val LightOnSurfaceMuted = Color(0xFF6B6385)
val LightOutline = Color(0xFFC5BBE4)
/**
 * Also VIOLET's light primary, so changing it recolours both the base light scheme and that
 * palette.
 */
val LightPrimary = Color(0xFF6D4AF0)

// Gradient colours.
val GradientViolet = Color(0xFF8B6CFF)
/**
 * Serves as the secondary of both base schemes, which AlsaRixTheme always replaces with the
 * palette's secondary.
 */
val GradientBlue = Color(0xFF4F8DF7)
val GradientVioletDim = Color(0xFF584C8C)
val GradientBlueDim = Color(0xFF38507F)

// Semantic colours.
val Accent = Color(0xFF22C55E)
val Danger = Color(0xFFF43F5E)
val Warning = Color(0xFFF59E0B)

/** Violet primary. */
val Primary = Color(0xFF7C5CFC)

/** Deep violet container / pressed accent. */
val PrimaryDark = Color(0xFF5B3FD6)

/** Mirrors of the default dark theme. */
val Background = DarkBackground
/**
 * These alias the dark tokens, so they keep dark values even when the theme resolves to light.
 */
val Surface = DarkSurface
val SurfaceVariant = DarkSurfaceVariant
val OnSurface = DarkOnSurface
val OnSurfaceMuted = DarkOnSurfaceMuted
val Outline = DarkOutline
