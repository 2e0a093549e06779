/*
 * Adapts the Plinko screen into a navigation destination, handing it a back callback that pops the
 * top back-stack entry.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.plinko.PlinkoScreen

internal class PlinkoComposable(private val navController: NavHostController) {
    /**
     * Both parameters come from the destination signature and are ignored, so the screen takes no
     * arguments from its back-stack entry.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        PlinkoScreen(onBack = { navController.popBackStack() })
    }
}
