package com.alsarix.client.ui.leaderboard

import androidx.compose.runtime.Composable

/** Placeholder until the account area's screen lands. */
@Composable
fun LeaderboardScreen() {
}
