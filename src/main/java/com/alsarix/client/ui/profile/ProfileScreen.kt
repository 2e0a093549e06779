package com.alsarix.client.ui.profile

import androidx.compose.runtime.Composable

/** Placeholder until the account area's screen lands. */
@Composable
fun ProfileScreen(onGoToHome: () -> Unit, onGoToStore: () -> Unit, onGoToSupport: () -> Unit, onGoToWallet: () -> Unit, onNavigate: (String) -> Unit) {
}
