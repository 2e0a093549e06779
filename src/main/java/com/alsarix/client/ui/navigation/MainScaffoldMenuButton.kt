/*
 * Draws a menu icon button that opens the navigation drawer when clicked.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainScaffoldMenuButton(
  @JvmField
  val scope: CoroutineScope,
  @JvmField
  val drawerState: DrawerState
) {
  @Composable
  operator fun invoke() {
    // DrawerState.open is a suspend function, so the click launches it in the given scope. The
    // lambda is remembered with scope and drawerState as keys, which keeps the IconButton callback
    // the same across recompositions.
    val onClick = remember<() -> Unit>(scope, drawerState) { { scope.launch { drawerState.open() } } }
    IconButton(
      onClick = onClick,
      content = { Icon(Icons.Filled.Menu, contentDescription = null) }
    )
  }
}
