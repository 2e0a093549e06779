package com.alsarix.client.ui.schedule

import androidx.compose.runtime.Composable

/** Placeholder until the VPN area's screen lands. */
@Composable
fun ScheduleScreen() {
}
