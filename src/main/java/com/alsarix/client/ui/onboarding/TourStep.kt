/*
 * Holds literal title and description text plus a composable that draws art from two colours.
 */
package com.alsarix.client.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal data class TourStep(val title: String, val desc: String, val art: @Composable (Color, Color) -> Unit)
