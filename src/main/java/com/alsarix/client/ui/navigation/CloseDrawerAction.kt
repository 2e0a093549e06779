/*
 * Closes the held drawer when invoked, and must run inside a coroutine.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material3.DrawerState

internal class CloseDrawerAction(
  private val drawerState: DrawerState
) {
  suspend operator fun invoke() {
    drawerState.close()
  }
}
