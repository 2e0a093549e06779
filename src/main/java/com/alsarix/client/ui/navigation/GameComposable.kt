/*
 * Adapts the game screen into a navigation destination whose back action pops the current entry
 * from the controller's back stack.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.games.GameScreen

internal class GameComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // popBackStack returns false when nothing was popped, and that result is dropped, so
        // pressing back on the last entry leaves the screen in place.
        GameScreen(onBack = { navController.popBackStack() })
    }
}
