package com.alsarix.client.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Semantic colours as the screens read them. Accent, danger and warning are the same in both
// schemes; muted text follows the current light/dark scheme.
val accent: Color = Accent
val danger: Color = Danger
val warning: Color = Warning

val onSurfaceMuted: Color
    @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurfaceVariant
