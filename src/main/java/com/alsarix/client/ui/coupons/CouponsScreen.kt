package com.alsarix.client.ui.coupons

import androidx.compose.runtime.Composable

/** Placeholder until the account area's screen lands. */
@Composable
fun CouponsScreen() {
}
