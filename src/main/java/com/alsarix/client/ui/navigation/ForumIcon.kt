/*
 * Draws the filled forum icon inside a Box scope; its null content description makes accessibility
 * services treat it as decorative.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun BoxScope.ForumIcon() {
    Icon(Icons.Filled.Forum, contentDescription = null)
}
