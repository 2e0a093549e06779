package com.alsarix.client.ui.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * Tab-style navigation: pops back to the start destination (saving the state of what is popped),
 * reuses the entry when the tab is already on top and restores the tab's saved state.
 */
internal fun NavHostController.navigateTab(route: String) {
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** The same, called with the controller as an argument (both forms have callers). */
@JvmName("navigateTabOf")
internal fun navigateTab(navController: NavHostController, route: String) = navController.navigateTab(route)
