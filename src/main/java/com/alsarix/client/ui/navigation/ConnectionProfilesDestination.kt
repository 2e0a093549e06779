/*
 * Exposes ConnectionProfilesScreen as a navigation destination, passing no arguments and adding no
 * state.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.runtime.Composable
import com.alsarix.client.ui.connprofiles.ConnectionProfilesScreen

@Composable
fun ConnectionProfilesDestination() {
    ConnectionProfilesScreen()
}
