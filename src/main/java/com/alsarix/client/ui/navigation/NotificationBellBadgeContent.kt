/*
 * Returns badge content for a box scope that shows the label from badgeLabel only when the unread
 * count is positive.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun NotificationBellBadgeContent(unread: Int): @Composable BoxScope.() -> Unit = {
    if (unread > 0) {
        Badge { Text(badgeLabel(unread)) }
    }
}
