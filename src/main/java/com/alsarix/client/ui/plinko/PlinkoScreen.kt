package com.alsarix.client.ui.plinko

import androidx.compose.runtime.Composable

/** Placeholder until the games area's screen lands. */
@Composable
fun PlinkoScreen(onBack: () -> Unit) {
}
