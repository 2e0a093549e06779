package com.alsarix.client.ui.crash

import androidx.compose.runtime.Composable

/** Placeholder until the games area's screen lands. */
@Composable
fun CrashScreen(onBack: () -> Unit) {
}
