/*
 * Draws the filled notifications icon inside a Box scope; unlike the forum and home icons, it
 * carries the localized notifications title as its accessibility label.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alsarix.client.R

@Composable
fun BoxScope.NotificationsIcon() {
    Icon(Icons.Filled.Notifications, contentDescription = stringResource(R.string.notifications_title))
}
