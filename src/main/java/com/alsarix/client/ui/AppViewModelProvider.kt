/*
 * Builds one ViewModel factory that maps each screen's ViewModel class to a lambda constructing
 * it. When a class is requested, its lambda runs with that request's CreationExtras. app() reads
 * the XrayApplication out of those extras, and its container supplies the repositories and
 * preferences. The Application itself is also passed to ViewModels that take it as a constructor
 * argument.
 */
package com.alsarix.client.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.alsarix.client.ui.account.AuthViewModel
import com.alsarix.client.ui.announce.AnnouncementViewModel
import com.alsarix.client.ui.approuting.AppRoutingViewModel
import com.alsarix.client.ui.community.ChatViewModel
import com.alsarix.client.ui.community.CommunityViewModel
import com.alsarix.client.ui.connprofiles.ConnectionProfilesViewModel
import com.alsarix.client.ui.cosmetics.CosmeticsViewModel
import com.alsarix.client.ui.coupons.CouponsViewModel
import com.alsarix.client.ui.crash.CrashViewModel
import com.alsarix.client.ui.freeconfigs.EmergencyConfigsViewModel
import com.alsarix.client.ui.freeconfigs.FreeConfigsViewModel
import com.alsarix.client.ui.games.GameViewModel
import com.alsarix.client.ui.games.ProgressionViewModel
import com.alsarix.client.ui.home.HomeViewModel
import com.alsarix.client.ui.leaderboard.LeaderboardViewModel
import com.alsarix.client.ui.login.LoginViewModel
import com.alsarix.client.ui.navigation.BadgeViewModel
import com.alsarix.client.ui.navigation.WelcomeGiftViewModel
import com.alsarix.client.ui.notifications.NotificationsViewModel
import com.alsarix.client.ui.plinko.PlinkoViewModel
import com.alsarix.client.ui.profile.ProfileViewModel
import com.alsarix.client.ui.referral.ReferralViewModel
import com.alsarix.client.ui.schedule.ScheduleViewModel
import com.alsarix.client.ui.servers.ServerListViewModel
import com.alsarix.client.ui.spin.SpinViewModel
import com.alsarix.client.ui.stats.MonthlyReportViewModel
import com.alsarix.client.ui.stats.StatsViewModel
import com.alsarix.client.ui.store.StoreViewModel
import com.alsarix.client.ui.subscription.SubscriptionViewModel
import com.alsarix.client.ui.support.SupportViewModel
import com.alsarix.client.ui.trial.TrialViewModel
import com.alsarix.client.ui.update.UpdateViewModel
import com.alsarix.client.ui.vip.VipViewModel
import com.alsarix.client.ui.wallet.WalletViewModel
import com.alsarix.client.ui.word.WordViewModel

/**
 * Kotlin objects initialise on first access, so Factory is built once and the same factory
 * instance is shared by every caller afterwards.
 */
object AppViewModelProvider {
    /**
     * viewModelFactory files each initializer under the class its lambda returns. Asking this
     * factory for a class with no initializer below fails instead of building anything. The extras
     * must carry APPLICATION_KEY, or the cast inside app() throws.
     */
    val Factory: ViewModelProvider.Factory = viewModelFactory {
        // Initializer为每个ViewModel构造所需依赖
        initializer { ThemeViewModel(app().container.preferences) }
        // Session and Login both receive authRepository, while the later account screens use
        // accountRepository instead.
        initializer { SessionViewModel(app().container.authRepository) }
        initializer { LoginViewModel(app().container.authRepository) }
        initializer { HomeViewModel(app().container.profileRepository) }
        // Here app() is called twice, once for the Application argument and once to reach its
        // container. Both calls read the same extras entry.
        initializer { ServerListViewModel(app(), app().container.profileRepository) }
        initializer { StatsViewModel(app().container.profileRepository) }
        initializer { AppRoutingViewModel(app(), app().container.preferences) }
        initializer { SubscriptionViewModel(app(), app().container.profileRepository) }
        // From here most initializers pass accountRepository, and many also take the Application
        // first.
        initializer { AuthViewModel(app().container.accountRepository) }
        initializer { StoreViewModel(app(), app().container.accountRepository) }
        initializer { ProfileViewModel(app(), app().container.accountRepository) }
        initializer { SupportViewModel(app(), app().container.accountRepository) }
        initializer { WalletViewModel(app(), app().container.accountRepository) }
        initializer { FreeConfigsViewModel(app(), app().container.accountRepository) }
        initializer { CosmeticsViewModel(app(), app().container.accountRepository) }
        initializer { CouponsViewModel(app(), app().container.accountRepository) }
        initializer { GameViewModel(app(), app().container.accountRepository) }
        initializer { PlinkoViewModel(app(), app().container.accountRepository) }
        // CrashViewModel, unlike its neighbours, gets no Application, only the account repository.
        initializer { CrashViewModel(app().container.accountRepository) }
        initializer { WordViewModel(app(), app().container.accountRepository) }
        initializer { ProgressionViewModel(app(), app().container.accountRepository) }
        // Community and Chat need three dependencies, including preferences. Changing any
        // ViewModel constructor means changing its line here, or this block stops compiling.
        initializer { CommunityViewModel(app(), app().container.accountRepository, app().container.preferences) }
        initializer { ChatViewModel(app(), app().container.accountRepository, app().container.preferences) }
        initializer { BadgeViewModel(app().container.accountRepository, app().container.preferences) }
        initializer { WelcomeGiftViewModel(app().container.accountRepository) }
        initializer { NotificationsViewModel(app(), app().container.accountRepository) }
        initializer { SpinViewModel(app(), app().container.accountRepository) }
        initializer { ReferralViewModel(app(), app().container.accountRepository) }
        initializer { LeaderboardViewModel(app(), app().container.accountRepository) }
        initializer { TrialViewModel(app(), app().container.accountRepository) }
        initializer { VipViewModel(app(), app().container.accountRepository) }
        initializer { EmergencyConfigsViewModel(app(), app().container.accountRepository) }
        // These lines go back to profileRepository, like the home, server list and stats lines
        // above.
        initializer { ScheduleViewModel(app(), app().container.profileRepository) }
        initializer { MonthlyReportViewModel(app().container.profileRepository) }
        initializer { ConnectionProfilesViewModel(app().container.profileRepository) }
        initializer { UpdateViewModel(app().container.accountRepository) }
        // A new ViewModel becomes obtainable from this factory only once an initializer for it is
        // added inside this block.
        initializer { AnnouncementViewModel(app().container.accountRepository, app().container.preferences) }
    }
}
