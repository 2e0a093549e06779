/*
 * Builds the scrollable body of the side drawer: a header with logo and app name, a vertical list
 * of navigation cards, two external-link buttons and a version footer. Each card compares the
 * caller's currentRoute with its own route string to decide whether it shows as selected. On tap,
 * a card passes the shared scope, navController and drawerState, plus that route, to
 * mainScaffoldGoTo. The link buttons instead close the drawer in a coroutine on scope and pass a
 * fixed address with context to openUrl. All state arrives as parameters, and the only state held
 * here is the remembered scroll position.
 */
package com.alsarix.client.ui.navigation

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.alsarix.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the navigation drawer sheet in MainScaffold.
@Composable
internal fun ColumnScope.MainScaffoldDrawerSheetContent(
    currentRoute: String?,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    context: Context
) {
    // The column scrolls because the header, seventeen cards and footer can be taller than the
    // drawer. Padding is applied after verticalScroll, so the 16dp inset scrolls with the content
    // instead of forming a fixed frame.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // clip comes before background so the gradient is painted inside the 16dp rounded
            // shape, and swapping them would draw a square gradient. The gradient runs from the
            // theme's primary to its secondary colour, so it follows theme changes. The icon's
            // null content description marks it as decorative next to the app name.
            Box(
                Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.secondary)
                        )
                    ),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Filled.Bolt, null, tint = Color.White) }
            Spacer(Modifier.width(12.dp))
            // App name and menu label are stacked to the right of the logo, and the label uses a
            // muted colour and a smaller style.
            Column {
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.app_menu), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.height(18.dp))
        // Each card's selected flag is a plain string equality between currentRoute and the same
        // literal passed to mainScaffoldGoTo. The two literals must stay identical, or the card
        // still navigates but never highlights. All seventeen route strings are distinct, so at
        // most one card is selected. For currentRoute "wallet" only the wallet card gets true, and
        // a null currentRoute selects none.
        DrawerCard(stringResource(R.string.free_title), stringResource(R.string.free_subtitle), Icons.Filled.CardGiftcard, currentRoute == "free_configs") {
            mainScaffoldGoTo(scope, navController, drawerState, "free_configs")
        }
        DrawerCard(stringResource(R.string.spin_title), stringResource(R.string.spin_drawer_sub), Icons.Filled.Casino, currentRoute == "spin") {
            mainScaffoldGoTo(scope, navController, drawerState, "spin")
        }
        DrawerCard(stringResource(R.string.leaderboard_title), stringResource(R.string.drawer_leaderboard_sub), Icons.Filled.Leaderboard, currentRoute == "leaderboard") {
            mainScaffoldGoTo(scope, navController, drawerState, "leaderboard")
        }
        DrawerCard(stringResource(R.string.tab_subs), stringResource(R.string.drawer_subs_sub), Icons.Filled.Subscriptions, currentRoute == "subs") {
            mainScaffoldGoTo(scope, navController, drawerState, "subs")
        }
        DrawerCard(stringResource(R.string.achievements_title), stringResource(R.string.drawer_achievements_sub), Icons.Filled.EmojiEvents, currentRoute == "achievements") {
            mainScaffoldGoTo(scope, navController, drawerState, "achievements")
        }
        // Cards for the routes that the drawer's own strings name (drawer_*_sub).
        DrawerCard(stringResource(R.string.drawer_stats), stringResource(R.string.drawer_stats_sub), Icons.Filled.BarChart, currentRoute == "stats") {
            mainScaffoldGoTo(scope, navController, drawerState, "stats")
        }
        // The route literal here does not follow the resource name (report_title versus
        // "monthly_report"), and the same holds for "conn_profiles" and "emergency_configs" below.
        // currentRoute is compared against the literal, not the resource name.
        DrawerCard(stringResource(R.string.report_title), stringResource(R.string.drawer_report_sub), Icons.Filled.CalendarMonth, currentRoute == "monthly_report") {
            mainScaffoldGoTo(scope, navController, drawerState, "monthly_report")
        }
        DrawerCard(stringResource(R.string.schedule_title), stringResource(R.string.drawer_schedule_sub), Icons.Filled.Schedule, currentRoute == "schedule") {
            mainScaffoldGoTo(scope, navController, drawerState, "schedule")
        }
        DrawerCard(stringResource(R.string.connprofiles_title), stringResource(R.string.drawer_connprofiles_sub), Icons.Filled.Tune, currentRoute == "conn_profiles") {
            mainScaffoldGoTo(scope, navController, drawerState, "conn_profiles")
        }
        DrawerCard(stringResource(R.string.drawer_split), stringResource(R.string.drawer_split_sub), Icons.Filled.CallSplit, currentRoute == "split") {
            mainScaffoldGoTo(scope, navController, drawerState, "split")
        }
        DrawerCard(stringResource(R.string.drawer_emergency), stringResource(R.string.drawer_emergency_sub), Icons.Filled.HealthAndSafety, currentRoute == "emergency_configs") {
            mainScaffoldGoTo(scope, navController, drawerState, "emergency_configs")
        }
        DrawerCard(stringResource(R.string.wallet_title), stringResource(R.string.drawer_wallet_sub), Icons.Filled.AccountBalanceWallet, currentRoute == "wallet") {
            mainScaffoldGoTo(scope, navController, drawerState, "wallet")
        }
        DrawerCard(stringResource(R.string.vip_title), stringResource(R.string.drawer_vip_sub), Icons.Filled.WorkspacePremium, currentRoute == "vip") {
            mainScaffoldGoTo(scope, navController, drawerState, "vip")
        }
        DrawerCard(stringResource(R.string.referral_title), stringResource(R.string.drawer_referral_sub), Icons.Filled.GroupAdd, currentRoute == "referral") {
            mainScaffoldGoTo(scope, navController, drawerState, "referral")
        }
        DrawerCard(stringResource(R.string.drawer_support), stringResource(R.string.drawer_support_sub), Icons.Filled.SupportAgent, currentRoute == "support") {
            mainScaffoldGoTo(scope, navController, drawerState, "support")
        }
        DrawerCard(stringResource(R.string.drawer_themes), stringResource(R.string.drawer_themes_sub), Icons.Filled.Palette, currentRoute == "themes") {
            mainScaffoldGoTo(scope, navController, drawerState, "themes")
        }
        // This is the last card. Any new destination needs a title, a subtitle, an icon and one
        // route literal used for both the selected check and mainScaffoldGoTo.
        DrawerCard(stringResource(R.string.appsettings_title), stringResource(R.string.drawer_appsettings_sub), Icons.Filled.Settings, currentRoute == "app_settings") {
            mainScaffoldGoTo(scope, navController, drawerState, "app_settings")
        }
        // Small gap that separates the card list from the link row.
        Spacer(Modifier.height(10.dp))
        // Both buttons take weight(1f), so they share the width left after the single 10dp gap
        // equally. Alignment.Top keeps their tops level if one label wraps to more lines than the
        // other.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // scope.launch returns at once, so openUrl runs without waiting for the drawer's close
            // animation. The close continues on scope while the external link is opened.
            TelegramButton(
                stringResource(R.string.telegram_channel),
                Icons.Filled.Campaign,
                modifier = Modifier.weight(1f),
                onClick = {
                    scope.launch { drawerState.close() }
                    openUrl(context, "https://t.me/example_channel")
                }
            )
            // Same pattern as the first button, differing only in label, icon and target address.
            TelegramButton(
                stringResource(R.string.telegram_bot),
                Icons.Filled.SmartToy,
                modifier = Modifier.weight(1f),
                onClick = {
                    scope.launch { drawerState.close() }
                    openUrl(context, "https://t.me/example_bot")
                }
            )
        }
        Spacer(Modifier.height(16.dp))
        // The version shown is a literal argument formatted into the app_version string resource,
        // not read from the installed package at runtime. Showing a new version means editing this
        // argument by hand.
        Text(
            stringResource(R.string.app_version, "1.4.8"),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Extra space after the footer, added on top of the column's 16dp padding, so the version
        // text does not sit flush with the end of the scrolled content.
        Spacer(Modifier.height(6.dp))
    }
}
