/*
 * Pairs title and description string resource IDs with a composable that draws art from two
 * colours.
 */
package com.alsarix.client.ui.onboarding

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal data class OnboardPage(@StringRes val titleRes: Int, @StringRes val descRes: Int, val art: @Composable (Color, Color) -> Unit)
