/*
 * Maps each string route to the screen it shows, inside a navigation host that starts on "home"
 * and is inset by the scaffold's padding. The caller owns the controller, so any code holding the
 * same controller can navigate by these route strings, and a string with no matching entry here
 * has no destination. Some routes wrap their screen in SignInGate, and others, such as home,
 * store, profile and the game routes, receive the controller so their screens can navigate onward.
 */
package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.alsarix.client.ui.account.SignInGate
import com.alsarix.client.ui.approuting.SplitScreen
import com.alsarix.client.ui.coupons.CouponsScreen
import com.alsarix.client.ui.cosmetics.WardrobeScreen
import com.alsarix.client.ui.freeconfigs.FreeConfigsScreen
import com.alsarix.client.ui.games.LevelLadderScreen
import com.alsarix.client.ui.games.StreakScreen
import com.alsarix.client.ui.leaderboard.LeaderboardScreen
import com.alsarix.client.ui.referral.ReferralScreen
import com.alsarix.client.ui.servers.ServerListScreen
import com.alsarix.client.ui.spin.SpinScreen
import com.alsarix.client.ui.stats.StatsScreen
import com.alsarix.client.ui.subscription.SubscriptionScreen
import com.alsarix.client.ui.support.SupportScreen
import com.alsarix.client.ui.theme.ThemesScreen
import com.alsarix.client.ui.wallet.WalletScreen

@Composable
internal fun MainScaffoldContent(
    padding: PaddingValues,
    navController: NavHostController,
) {
    // Route strings passed to navigate must match these exactly, so renaming one here means
    // updating every place that navigates to it.
    NavHost(
        navController = navController,
        startDestination = "home",
        modifier = Modifier.padding(padding),
    ) {
        // Home, store and profile get the back stack entry as well as the controller.
        composable("home") { HomeDestination(navController, it) }
        composable("configs") { ServerListScreen() }
        composable("store") { SignInGate { StoreDestination(navController, it) } }
        composable("profile") { ProfileDestination(navController, it) }
        composable("support") { SignInGate { SupportScreen() } }
        // CommunityComposable returns a composable lambda, which is invoked at once with this
        // content scope and the back stack entry.
        composable("community") { CommunityComposable(navController)(this, it) }
        composable("wallet") { SignInGate { WalletScreen() } }
        composable("coupons") { SignInGate { CouponsScreen() } }
        // The four game routes follow the same pattern as community, each with its own factory.
        composable("ludo") { GameComposable(navController)(this, it) }
        composable("plinko") { PlinkoComposable(navController)(this, it) }
        composable("crash") { CrashComposable(navController)(this, it) }
        composable("word") { WordComposable(navController)(this, it) }
        composable("level_ladder") { LevelLadderScreen() }
        composable("streak") { StreakScreen() }
        composable("wardrobe") { WardrobeScreen() }
        composable("free_configs") { FreeConfigsScreen() }
        composable("subs") { SubscriptionScreen() }
        composable("stats") { StatsScreen() }
        composable("themes") { ThemesScreen() }
        composable("split") { SplitScreen() }
        composable("spin") { SpinScreen() }
        composable("referral") { SignInGate { ReferralScreen() } }
        composable("leaderboard") { SignInGate { LeaderboardScreen() } }
        composable("vip") { SignInGate { VipScreenDestination() } }
        composable("cosmetics") { CosmeticsScreenDestination() }
        composable("emergency_configs") { SignInGate { EmergencyConfigsDestination() } }
        composable("schedule") { ScheduleDestination() }
        composable("monthly_report") { MonthlyReportDestination() }
        composable("conn_profiles") { ConnectionProfilesDestination() }
        composable("achievements") { AchievementsDestination() }
        composable("app_settings") { AppSettingsDestination() }
    }
}
