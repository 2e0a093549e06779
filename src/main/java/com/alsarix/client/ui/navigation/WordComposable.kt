/*
 * Adapts the word screen into a navigation destination whose back action pops the current entry
 * off the shared controller's back stack.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alsarix.client.ui.word.WordScreen

internal class WordComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
    ) {
        // The lambda captures the controller and calls it only when back is pressed, so the pop
        // runs at that moment and not while composing.
        WordScreen(onBack = { navController.popBackStack() })
    }
}
