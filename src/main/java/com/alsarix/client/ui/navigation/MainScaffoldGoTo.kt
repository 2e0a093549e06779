package com.alsarix.client.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A drawer entry was picked: closes the drawer and switches to [route] as a tab. */
internal fun mainScaffoldGoTo(
    scope: CoroutineScope,
    navController: NavHostController,
    drawerState: DrawerState,
    route: String,
) {
    scope.launch { CloseDrawerAction(drawerState)() }
    navigateTab(navController, route)
}

/** Opens [url] in whatever app handles it; nothing happens when none does. */
internal fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
