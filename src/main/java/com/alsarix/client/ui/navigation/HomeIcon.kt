/*
 * Draws the filled home icon as decorative, giving accessibility services no description to
 * announce.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun HomeIcon() {
    Icon(Icons.Filled.Home, contentDescription = null)
}
