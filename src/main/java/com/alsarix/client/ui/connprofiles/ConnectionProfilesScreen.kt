package com.alsarix.client.ui.connprofiles

import androidx.compose.runtime.Composable

/** Placeholder until the VPN area's screen lands. */
@Composable
fun ConnectionProfilesScreen() {
}
