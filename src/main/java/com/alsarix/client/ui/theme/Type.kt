package com.alsarix.client.ui.theme

import androidx.compose.material3.Typography

/** Material 3 type scale used by [AlsaRixTheme]. */
val AppTypography = Typography()
