/*
 * Works like CloseDrawerAction: a suspending invocation that closes the given drawer state.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.material3.DrawerState

internal class CloseDrawerAltAction(
  private val drawerState: DrawerState
) {
  suspend operator fun invoke() {
    drawerState.close()
  }
}
