/*
 * Wraps VipScreen as a navigation destination, adding no arguments or state.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.runtime.Composable
import com.alsarix.client.ui.vip.VipScreen

@Composable
fun VipScreenDestination() {
    VipScreen()
}
