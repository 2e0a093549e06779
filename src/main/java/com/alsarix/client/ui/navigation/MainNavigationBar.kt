/*
 * Draws the bottom bar with five tabs. Each tab is marked selected when currentRoute equals its
 * route string, and each switches tabs through navigateTab when clicked. The community tab also
 * clears its unread badge through badgeViewModel before navigating, and its icon reads badgeState
 * so the badge follows that state. A null currentRoute matches no route string, so every item
 * shows as unselected.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

@Composable
internal fun MainNavigationBar(
    currentRoute: String?,
    navController: NavHostController,
    badgeViewModel: BadgeViewModel,
    badgeState: State<BadgeUiState>
) {
    // Copying the surface colour at 0.72 alpha makes the bar partly see-through, so content behind
    // it shows faintly.
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.72f)) {
        NavigationBarItem(
            selected = currentRoute == "home",
            onClick = remember(navController) { { navigateTab(navController, "home") } },
            icon = { HomeIcon() },
            label = { HomeLabel() }
        )
        NavigationBarItem(
            selected = currentRoute == "configs",
            onClick = remember(navController) { { navigateTab(navController, "configs") } },
            icon = { ConfigsIcon() },
            label = { ConfigsLabel() }
        )
        NavigationBarItem(
            selected = currentRoute == "store",
            onClick = remember(navController) { { navigateTab(navController, "store") } },
            icon = { StoreIcon() },
            label = { StoreLabel() }
        )
        NavigationBarItem(
            selected = currentRoute == "profile",
            onClick = remember(navController) { { navigateTab(navController, "profile") } },
            icon = { ProfileIcon() },
            label = { ProfileLabel() }
        )
        NavigationBarItem(
            selected = currentRoute == "community",
            onClick = remember(badgeViewModel, navController) {
                {
                    // Runs on every click of this item, even when the community tab is already
                    // selected, and always before navigateTab.
                    badgeViewModel.markCommunityRead()
                    navigateTab(navController, "community")
                }
            },
            icon = { CommunityBadgeIcon(badgeState) },
            label = { CommunityLabel() }
        )
    }
}
