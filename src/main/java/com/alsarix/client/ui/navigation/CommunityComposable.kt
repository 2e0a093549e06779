/*
 * Adapts the community screen into a navigation destination, turning its two callbacks into calls
 * on the shared controller: the support action switches tabs and a game selection navigates to
 * whatever route the screen supplies.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.community.CommunityScreen

internal class CommunityComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // The route string from a game click goes straight to navigate, so it has to match a
        // destination in the graph, or navigation throws IllegalArgumentException.
        CommunityScreen(
            onSupportClick = { navController.navigateTab("support") },
            onGameClick = { route -> navController.navigate(route) }
        )
    }
}
