/*
 * Hosts HomeScreen as a navigation destination and gives it one callback, which switches to the
 * configs tab through navigateTab.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.home.HomeScreen

@Composable
internal fun AnimatedContentScope.HomeDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
) {
    // Keying remember on navController keeps the same lambda instance across recompositions and
    // builds a new one only when the controller changes.
    val onGoToConfigs = remember(navController) { { navigateTab(navController, "configs") } }
    HomeScreen(onGoToConfigs = onGoToConfigs)
}
