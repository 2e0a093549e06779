/*
 * Hosts ProfileScreen and supplies its five navigation callbacks, each remembered against
 * navController. Home, store and support go through navigateTab. Wallet, and any route string
 * ProfileScreen passes to onNavigate, use a plain navigate with launchSingleTop.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.profile.ProfileScreen

@Composable
internal fun AnimatedContentScope.ProfileDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
) {
    val onGoToHome = remember(navController) { { navigateTab(navController, "home") } }
    val onGoToStore = remember(navController) { { navigateTab(navController, "store") } }
    val onGoToSupport = remember(navController) { { navigateTab(navController, "support") } }
    val onGoToWallet = remember(navController) {
        {
            navController.navigate("wallet") {
                // If wallet is already the top back stack entry, launchSingleTop reuses it instead
                // of pushing a second copy.
                launchSingleTop = true
            }
        }
    }
    // Lets ProfileScreen open any destination by its route string. A string that matches no
    // destination in the graph makes navigate throw.
    val onNavigate = remember(navController) {
        { route: String ->
            navController.navigate(route) {
                launchSingleTop = true
            }
        }
    }
    ProfileScreen(
        onGoToHome = onGoToHome,
        onGoToStore = onGoToStore,
        onGoToSupport = onGoToSupport,
        onGoToWallet = onGoToWallet,
        onNavigate = onNavigate
    )
}
