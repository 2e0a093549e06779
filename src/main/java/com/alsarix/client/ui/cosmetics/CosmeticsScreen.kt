package com.alsarix.client.ui.cosmetics

import androidx.compose.runtime.Composable

/** Placeholder until the games area's screen lands. */
@Composable
fun CosmeticsScreen() {
}
