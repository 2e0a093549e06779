package com.alsarix.client.ui.support

import androidx.compose.runtime.Composable

/** Placeholder until the account area's screen lands. */
@Composable
fun SupportScreen() {
}
