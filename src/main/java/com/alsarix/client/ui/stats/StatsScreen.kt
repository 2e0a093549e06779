package com.alsarix.client.ui.stats

import androidx.compose.runtime.Composable

/** Placeholder until the VPN area's screen lands. */
@Composable
fun StatsScreen() {
}
