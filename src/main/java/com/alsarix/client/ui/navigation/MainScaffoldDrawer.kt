/*
 * Composes the modal drawer sheet and fills it by calling MainScaffoldDrawerSheetContent. The
 * class keeps no state of its own. It holds the route, coroutine scope, drawer state, navigation
 * controller and context only so it can forward them on each invocation.
 */
package com.alsarix.client.ui.navigation

import android.content.Context

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

internal class MainScaffoldDrawer(
  private val currentRoute: String?,
  private val scope: CoroutineScope,
  private val drawerState: DrawerState,
  private val navController: NavHostController,
  private val context: Context
) {
  @Composable
  operator fun invoke() {
    // All constructor arguments pass unchanged to MainScaffoldDrawerSheetContent, and currentRoute may
    // be null.
    ModalDrawerSheet {
      MainScaffoldDrawerSheetContent(
        currentRoute,
        scope,
        drawerState,
        navController,
        context
      )
    }
  }
}
