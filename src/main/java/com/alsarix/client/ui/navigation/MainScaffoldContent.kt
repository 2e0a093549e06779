package com.alsarix.client.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * Hosts every main destination. Only screens handed navController can navigate onward.
 */
@Composable
private fun MainScaffoldContent(
    padding: PaddingValues,
    navController: NavHostController,
) {
    // startDestination "home" must stay registered below, or NavHost fails when it builds the
    // graph. Padding is applied once here, so destinations need not add it.
    NavHost(
        navController = navController,
        startDestination = "home",
        modifier = Modifier.padding(padding),
    ) {
        // Route strings must exactly match those passed to navigate. An unknown route throws at
        // runtime rather than failing to compile.
        composable("home") { HomeScreen(navController) }
        composable("configs") { ConfigsScreen() }
        composable("store") { StoreScreen(navController) }
        composable("profile") { ProfileScreen(navController) }
        composable("support") { SupportScreen() }
        composable("community") { CommunityScreen(navController) }
        composable("wallet") { WalletScreen() }
        composable("coupons") { CouponsScreen() }
        composable("ludo") { LudoScreen(navController) }
        composable("plinko") { PlinkoScreen(navController) }
        composable("crash") { CrashScreen(navController) }
        composable("word") { WordScreen(navController) }
        composable("level_ladder") { LevelLadderScreen() }
        composable("streak") { StreakScreen() }
        composable("wardrobe") { WardrobeScreen() }
        composable("free_configs") { FreeConfigsScreen() }
        composable("subs") { SubsScreen() }
        composable("stats") { StatsScreen() }
        composable("themes") { ThemesScreen() }
        composable("split") { SplitScreen() }
        composable("spin") { SpinScreen() }
        composable("referral") { ReferralScreen() }
        composable("leaderboard") { LeaderboardScreen() }
        composable("vip") { VipScreen() }
        composable("cosmetics") { CosmeticsScreen() }
        composable("emergency_configs") { EmergencyConfigsScreen() }
        composable("schedule") { ScheduleScreen() }
        composable("monthly_report") { MonthlyReportScreen() }
        composable("conn_profiles") { ConnProfilesScreen() }
        composable("achievements") { AchievementsScreen() }
        composable("app_settings") { AppSettingsScreen() }
    }
}
