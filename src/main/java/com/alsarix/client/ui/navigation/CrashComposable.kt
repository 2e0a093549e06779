/*
 * Adapts the crash screen into a navigation destination whose only action, going back, pops the
 * top entry off the back stack held by the shared controller.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.crash.CrashScreen

internal class CrashComposable(private val navController: NavHostController) {
    /**
     * The scope and back-stack entry fit the destination signature but are unused, so this screen
     * reads no navigation arguments.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        CrashScreen(onBack = { navController.popBackStack() })
    }
}
