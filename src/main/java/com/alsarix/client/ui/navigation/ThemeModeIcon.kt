/*
 * Shows the icon for the current theme mode, using a localized string resource as its
 * accessibility description.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrightnessAuto
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.alsarix.client.R
import com.alsarix.client.ui.theme.ThemeMode

internal class ThemeModeIcon(
  @JvmField
  val themeMode: ThemeMode
) {
  @Composable
  operator fun invoke() {
    // This when is an expression with no else branch, so a new ThemeMode value will not compile
    // here until it has an icon and a label. For example, DARK yields the DarkMode icon with
    // theme_mode_night.
    val (icon, label) = when (themeMode) {
        ThemeMode.SYSTEM -> Icons.Filled.BrightnessAuto to R.string.theme_mode_system
        ThemeMode.LIGHT -> Icons.Filled.LightMode to R.string.theme_mode_day
        ThemeMode.DARK -> Icons.Filled.DarkMode to R.string.theme_mode_night
      }
    Icon(
      imageVector = icon,
      contentDescription = stringResource(label)
    )
  }
}
