package com.alsarix.client.ui.servers

import androidx.compose.runtime.Composable

/** Placeholder until the VPN area's screen lands. */
@Composable
fun ServerListScreen() {
}
