package com.alsarix.client.ui.games

import androidx.compose.runtime.Composable

/** Placeholder until the games area's screen lands. */
@Composable
fun GameScreen(onBack: () -> Unit) {
}
