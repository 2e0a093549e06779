/*
 * Hosts StoreScreen with three callbacks. Home goes through navigateTab, while vip and cosmetics
 * are pushed with plain navigate calls that set no options.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.store.StoreScreen

@Composable
internal fun AnimatedContentScope.StoreDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
) {
    val onGoToHome = remember(navController) { { navigateTab(navController, "home") } }
    // A plain navigate puts vip on top of the store entry, so pressing back returns to the store
    // screen.
    val onGoToVip = remember(navController) { { navController.navigate("vip") } }
    val onGoToCosmetics =
        remember(navController) { { navController.navigate("cosmetics") } }
    StoreScreen(
        onGoToHome = onGoToHome,
        onGoToVip = onGoToVip,
        onGoToCosmetics = onGoToCosmetics
    )
}
