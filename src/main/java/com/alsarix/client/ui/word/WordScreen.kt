package com.alsarix.client.ui.word

import androidx.compose.runtime.Composable

/** Placeholder until the games area's screen lands. */
@Composable
fun WordScreen(onBack: () -> Unit) {
}
