package com.alsarix.client.ui.approuting

import androidx.compose.runtime.Composable

/** Placeholder until the VPN area's screen lands. */
@Composable
fun SplitScreen() {
}
