package com.alsarix.client.ui.achievements

import androidx.compose.runtime.Composable

/** Placeholder until the navigation area's screen lands. */
@Composable
fun AchievementsScreen() {
}
