package com.alsarix.client.ui.wallet

import androidx.compose.runtime.Composable

/** Placeholder until the account area's screen lands. */
@Composable
fun WalletScreen() {
}
