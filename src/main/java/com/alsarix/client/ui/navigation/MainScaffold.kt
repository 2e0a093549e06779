/*
 * Builds the app's main frame: a modal drawer around a transparent scaffold. The top bar, bottom
 * bar, drawer and content all share one NavHostController created here. The current route is read
 * from the back stack and handed to the drawer and the bottom bar so they can mark the active
 * destination. The badge, notification and announcement view models come from the shared factory
 * and are observed with lifecycle-aware collection. The notifications popup takes its open state
 * and items from its model; tapping a notification marks it read and, when it has a target, closes
 * the popup and switches tabs. The language menu's expanded flag is local remembered state.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.alsarix.client.R
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.announce.AnnouncementViewModel
import com.alsarix.client.ui.notifications.NotificationsViewModel
import com.alsarix.client.ui.theme.ThemeMode

/**
 * The app's frame: the drawer, the top bar (menu, announcement, notifications bell, theme mode,
 * language), the bottom tabs and the NavHost between them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MainScaffold(themeMode: ThemeMode, onToggleTheme: () -> Unit) {
    // Created once here and passed to the drawer, the bottom bar, the popup and the content, so
    // all of them act on the same back stack.
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Reading the back stack as state recomposes this function on each navigation, which keeps the
    // drawer and bottom-bar selection in step. The route is null before any destination is set.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    val badgeViewModel: BadgeViewModel = viewModel(factory = AppViewModelProvider.Factory)
    // Kept as a State object rather than a delegated value, so it can be passed to
    // MainNavigationBar as it is.
    val badgeState = badgeViewModel.ui.collectAsStateWithLifecycle()
    val notifications: NotificationsViewModel = viewModel(factory = AppViewModelProvider.Factory)
    val announcements: AnnouncementViewModel = viewModel(factory = AppViewModelProvider.Factory)
    val announcement by announcements.ui.collectAsStateWithLifecycle()
    // Plain remember rather than rememberSaveable, so the language menu is closed again after the
    // activity is recreated.
    val langMenu = remember { mutableStateOf(false) }

    // The drawer content is a function value built from the route, scope, drawer state and
    // controller, and it is invoked right away inside the slot.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { MainScaffoldDrawer(currentRoute, scope, drawerState, navController, context)() },
    ) {
        Scaffold(
            // Transparent, so the living background behind shows through.
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.app_name), fontWeight = FontWeight.Bold) },
                    navigationIcon = { MainScaffoldMenuButton(scope, drawerState)() },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                    actions = {
                        if (announcement.announcement != null) {
                            // The announcement icon appears only once an announcement is loaded.
                            // The dot shows while it is unread, and a tap asks the model to open
                            // the dialog.
                            IconButton(onClick = announcements::open) {
                                BadgedBox(badge = { if (announcement.unread) Badge() }) {
                                    Icon(Icons.Filled.Campaign, contentDescription = stringResource(R.string.announce_title))
                                }
                            }
                        }
                        Box {
                            // One tap does two steps in order: the function from
                            // ClearBadgeFunction runs against the badge model, and then the
                            // notifications model is told to open.
                            IconButton(onClick = {
                                ClearBadgeFunction(badgeViewModel)()
                                notifications.open()
                            }) {
                                BadgedBox(badge = NotificationBellBadgeContent(badgeState.value.unreadNotifications)) { NotificationsIcon() }
                            }
                            // Placed in the same Box as the bell, so the dropdown anchors at the
                            // bell.
                            NotificationsPopup(notifications, navController)
                        }
                        IconButton(onClick = onToggleTheme) { ThemeModeIcon(themeMode)() }
                        Box {
                            IconButton(onClick = { langMenu.value = true }) {
                                Icon(Icons.Filled.Translate, contentDescription = stringResource(R.string.lang_label))
                            }
                            DropdownMenu(expanded = langMenu.value, onDismissRequest = { langMenu.value = false }) {
                                // The menu items come from LanguageMenuContent, which receives the
                                // context and the same expanded flag the dropdown reads.
                                with(LanguageMenuContent(context, langMenu)) { Content() }
                            }
                        }
                    },
                )
            },
            bottomBar = { MainNavigationBar(currentRoute, navController, badgeViewModel, badgeState) },
        ) { padding ->
            MainScaffoldContent(padding, navController)
        }
    }
}

/** The bell's popup: the notifications, mark all read, and a tap that marks one read and opens its target. */
@Composable
private fun NotificationsPopup(model: NotificationsViewModel, navController: NavHostController) {
    val ui by model.ui.collectAsStateWithLifecycle()
    val dismiss = NotificationsDismiss(model)
    // Visibility comes from the model's isOpen rather than local state, so opening from the bell
    // and closing from a tap both go through the view model.
    DropdownMenu(expanded = ui.isOpen, onDismissRequest = dismiss, modifier = Modifier.width(300.dp)) {
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.notifications_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // "Mark all read" is offered only while at least one item is unread.
            if (ui.items.any { !it.read }) TextButton(onClick = NotificationsMarkAllRead(model)) { ReadAllButtonText() }
        }
        when {
            // The spinner, the error text and the empty message replace only an empty list. Once
            // items exist, loading or a failure leaves the list on screen with none of these
            // shown.
            ui.isLoading && ui.items.isEmpty() -> CircularProgressIndicator(Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
            ui.error != null && ui.items.isEmpty() -> Text(ui.error!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(12.dp))
            ui.items.isEmpty() -> Column(Modifier.padding(12.dp)) {
                Text(stringResource(R.string.notifications_empty_title), fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.notifications_empty), style = MaterialTheme.typography.bodySmall)
            }
        }
        for (n in ui.items) {
            DropdownMenuItem(
                text = {
                    Column {
                        Text(n.title, fontWeight = if (n.read) FontWeight.Normal else FontWeight.Bold)
                        Text(n.body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                },
                onClick = {
                    model.markRead(n.id)
                    n.target?.let {
                        // Only a notification with a target closes the popup and navigates. One
                        // without a target is just marked read, and the popup stays open.
                        dismiss()
                        navigateTab(navController, it.wire)
                    }
                },
            )
        }
    }
}
