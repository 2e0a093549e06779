/*
 * Small composables that fill the icon and label slots of the bottom navigation tabs. Every label
 * reads its text from string resources, so it follows the current locale. Each icon shown here
 * carries no content description; the tab label supplies the text. The community icon wraps the
 * forum icon in a badge box that shows a dot while the badge state says the community needs
 * attention.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

// Icons and labels of the bottom navigation tabs (MainNavigationBar).

@Composable
fun HomeLabel() {
    Text(stringResource(R.string.tab_home))
}

@Composable
fun ConfigsIcon() {
    Icon(Icons.Filled.Dns, contentDescription = null)
}

@Composable
fun ConfigsLabel() {
    Text(stringResource(R.string.tab_configs))
}

@Composable
fun StoreIcon() {
    Icon(Icons.Filled.Storefront, contentDescription = null)
}

@Composable
fun StoreLabel() {
    Text(stringResource(R.string.tab_store))
}

@Composable
fun ProfileIcon() {
    Icon(Icons.Filled.Person, contentDescription = null)
}

@Composable
fun ProfileLabel() {
    Text(stringResource(R.string.tab_profile))
}

@Composable
fun CommunityLabel() {
    Text(stringResource(R.string.tab_community))
}

/** The community tab's icon, with a dot while the community needs attention. */
@Composable
internal fun CommunityBadgeIcon(badgeState: State<BadgeUiState>) {
    // The flag is read inside the badge slot, so a change to it recomposes that slot.
    BadgedBox(badge = { if (badgeState.value.communityNeedsAttention) Badge() }) { ForumIcon() }
}
