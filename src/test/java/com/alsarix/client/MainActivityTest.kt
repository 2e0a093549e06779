/*
 * Robolectric UI tests that start MainActivity against a BackendStandIn HTTP server, which the
 * companion starts once for the whole class. Its URL reaches the app through the "alsarix.api.url"
 * system property. Each test calls launch, which wipes the stored preferences and seeds only the
 * flags that test needs before starting the activity. Nodes are found by the text of string
 * resources, so lookups follow whatever language the app resolves. Tests that change the backend's
 * version map put it back in a finally block, because the same server serves every test in the
 * class.
 */
package com.alsarix.client

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.backend.BackendStandIn
import com.alsarix.client.ui.theme.AppPalette
import com.alsarix.client.ui.theme.ThemeMode
import com.alsarix.client.util.LocaleManager
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's start and shell (J1, J2, J20 mode and language, J21 app lock, J42 dialogs, J43), from MainActivity with
 * the backend stand-in behind.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class MainActivityTest {
    /**
     * An empty rule starts no activity of its own, so launch can write preferences before
     * ActivityScenario opens MainActivity.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private val prefs = app.container.preferences
    /**
     * A per-instance name such as "N123456" (nanoTime modulo 1_000_000). It is given at sign-up,
     * and the bell test uses it to look the account up again through backend.accountByName.
     */
    private val name = "N${System.nanoTime() % 1_000_000}"
    private fun text(id: Int) = app.getString(id)
    /**
     * onNodeWithText needs exactly one match, so this fails when a label shows zero times or more
     * than once.
     */
    private fun click(id: Int) = compose.onNodeWithText(text(id)).performClick()
    /**
     * The Role.Tab matcher keeps a tab apart from any other node with the same label, such as a
     * drawer entry or a screen title.
     */
    private fun tab(id: Int) = compose.onNode(hasText(text(id)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /** Launches MainActivity after the first run (onboarding and this version's tour seen) unless [firstRun]. */
    private fun launch(firstRun: Boolean = false, signUp: Boolean = false, appLock: Boolean = false): ActivityScenario<MainActivity> {
        // runBlocking makes every preference write and the registration finish before the activity
        // reads them.
        runBlocking {
            prefs.clearAll()
            if (appLock) {
                // The VIP expiry is set one day (86_400_000 ms) ahead, together with the lock
                // flag.
                prefs.setVipUntil(System.currentTimeMillis() + 86_400_000)
                prefs.setAppLock(true)
            }
            // The nanoTime e-mail keeps each sign-up unique on the shared server, and getOrThrow
            // fails the test if registration fails.
            if (signUp) app.container.accountRepository.register("u${System.nanoTime()}@test.io", "password-1", name, "", "device", "").getOrThrow()
            if (!firstRun) {
                prefs.setOnboardingSeen(true)
                // This is the same tour version that the first-run test expects to be recorded
                // after skipping.
                prefs.setTourSeenVersion(1)
            }
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test fun firstRunShowsOnboardingThenTheTourThenHome() {
        val first = launch(firstRun = true)
        compose.onNodeWithText(text(R.string.onboard_title1)).assertExists()
        click(R.string.onboard_next)
        click(R.string.onboard_next)
        compose.onNodeWithText(text(R.string.onboard_title3)).assertExists()
        click(R.string.onboard_start)
        compose.onNodeWithText(text(R.string.tour_connect_title)).assertExists()
        click(R.string.onboard_skip)
        tab(R.string.tab_home).assertIsSelected()
        waitFor("tour recorded") { runBlocking { prefs.onboardingSeen.first() && prefs.tourSeenVersion.first() == 1L } }
        // The second launch does not clear preferences, so it shows that the stored flags alone
        // take the app straight to Home.
        first.close()
        ActivityScenario.launch(MainActivity::class.java)
        tab(R.string.tab_home).assertIsSelected()
        assertTrue(!shows(text(R.string.onboard_title1)))
    }

    @Test fun everyTabAndDrawerEntryOpensItsScreen() {
        launch()
        // Home is clicked last, so the drawer loop below starts from the Home screen.
        for (t in listOf(R.string.tab_configs, R.string.tab_store, R.string.tab_profile, R.string.tab_community, R.string.tab_home)) {
            tab(t).performClick().assertIsSelected()
        }
        // An entry whose route the NavHost lacks, or whose screen fails to compose, throws here.
        for (entry in listOf(
            R.string.free_title, R.string.spin_title, R.string.leaderboard_title, R.string.tab_subs, R.string.drawer_stats,
            R.string.report_title, R.string.schedule_title, R.string.connprofiles_title, R.string.drawer_split,
            R.string.drawer_emergency, R.string.wallet_title, R.string.vip_title, R.string.referral_title,
            R.string.drawer_support, R.string.appsettings_title, R.string.achievements_title, R.string.drawer_themes,
        )) {
            // Each pass reopens the drawer with a swipe and scrolls the entry into view before
            // clicking it, because the list runs past the screen.
            compose.onRoot().performTouchInput { swipeRight() }
            compose.onNodeWithText(text(entry)).performScrollTo().performClick()
            compose.waitForIdle()
        }
        // The last entry opened was drawer_themes, so a Themes-screen label should now be visible.
        compose.onNodeWithText(text(R.string.theme_living_background)).assertExists()
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText(text(R.string.achievements_title)).performScrollTo().performClick()
        // Achievements is formatted with 0 and 9 and must match that exact text.
        compose.onNodeWithText(app.getString(R.string.achievements_progress, 0, 9)).assertExists()
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText(text(R.string.telegram_channel)).performScrollTo().performClick()
        // Robolectric records started activities instead of running them, so the Telegram entry is
        // checked by the action of the intent it fired.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test fun themeToggleCyclesTheModeAndLanguageMenuSwitchesToRtl() {
        val scenario = launch()
        // After clearAll the toggle is labelled as following the system, and one click moves it to
        // day mode, which is stored as LIGHT.
        compose.onNodeWithContentDescription(text(R.string.theme_mode_system)).performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription(text(R.string.theme_mode_day), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(ThemeMode.LIGHT, runBlocking { prefs.themeMode.first() })
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText(text(R.string.drawer_themes)).performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.palette_emerald)).performScrollTo().performClick()
        waitFor("palette stored") { runBlocking { prefs.palette.first() } == AppPalette.EMERALD }
        // This targets the only toggleable node on the Themes screen, the living-background
        // switch.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        waitFor("living background off") { runBlocking { !prefs.livingBackground.first() } }

        // LocaleManager.wrap calls Locale.setDefault, so the JVM default is restored afterwards to
        // keep other tests from running in Persian.
        val locale = Locale.getDefault()
        try {
            compose.onNodeWithContentDescription(text(R.string.lang_label)).performClick()
            click(R.string.lang_fa)
            compose.waitForIdle()
            // setLanguage uses commit, so the value can be read back straight away.
            assertEquals("fa", LocaleManager.getLanguage(app))
            // setLanguage recreates the activity, and isRtl reads that activity's layout
            // direction.
            scenario.onActivity { assertTrue(LocaleManager.isRtl(it)) }
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test fun updatePromptWelcomeGiftAndAnnouncementShowOverTheShell() {
        // A newer latestCode with minSupportedCode 1 makes the update optional, so it can be
        // dismissed with Later.
        backend.accountArea.version = mapOf("latestCode" to 2, "latestName" to "2.0", "minSupportedCode" to 1, "updateUrl" to "http://127.0.0.1/app.apk")
        try {
            launch(signUp = true)
            // The dialogs come in order: update prompt, then welcome gift, then the announcement
            // icon.
            compose.waitUntil(10_000) { shows(app.getString(R.string.update_body_named, "2.0")) }
            click(R.string.update_later)
            compose.waitUntil(10_000) { shows("Welcome gift") }
            click(R.string.welcome_gift_close)
            // Closing the gift is also recorded on the server, after which welcomeGift returns
            // null.
            waitFor("gift dismissed on the server") { runBlocking { app.container.accountRepository.welcomeGift().getOrNull() } == null }
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(text(R.string.announce_title)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription(text(R.string.announce_title)).performClick()
            compose.onNodeWithText("New plans are in the store.").assertExists()
            compose.onNodeWithText(text(R.string.announce_close)).performClick()
            // The dismissed announcement is stored as its title and body joined by "|".
            assertEquals("Store open|New plans are in the store.", runBlocking { prefs.seenAnnouncement.first() })
            assertTrue(!shows("New plans are in the store."))
        } finally {
            backend.accountArea.version = mapOf("latestCode" to 1, "latestName" to "1.0", "minSupportedCode" to 1)
        }
    }

    @Test fun aRequiredUpdateStaysOpen() {
        // With minSupportedCode 2 the update is required, so it has no Later button.
        backend.accountArea.version = mapOf("latestCode" to 2, "latestName" to "2.0", "minSupportedCode" to 2, "updateUrl" to "http://127.0.0.1/app.apk")
        try {
            launch()
            compose.waitUntil(10_000) { shows(text(R.string.update_required_body)) }
            assertTrue(!shows(text(R.string.update_later)))
            click(R.string.update_download)
            // Tapping download does not dismiss the required-update dialog.
            assertTrue(shows(text(R.string.update_required_body)))
        } finally {
            backend.accountArea.version = mapOf("latestCode" to 1, "latestName" to "1.0", "minSupportedCode" to 1)
        }
    }

    @Test fun bellShowsTheUnreadCountAndItsPopupMarksNotificationsRead() {
        launch(signUp = true)
        compose.waitUntil(10_000) { shows("Welcome gift") }
        click(R.string.welcome_gift_close)
        // The new account starts with one unread notification, shown as "1" on the bell.
        compose.waitUntil(10_000) { shows("1") }
        compose.onNodeWithContentDescription(text(R.string.notifications_title)).performClick()
        compose.waitUntil(10_000) { shows("Your account is ready.") }
        compose.onNodeWithText("Your account is ready.").performClick()
        waitFor("read on the server") { runBlocking { app.container.accountRepository.notifications().getOrThrow() }.all { it.read } }
        assertTrue(!shows("1"))
        // A second notification is added on the server, then the popup is reopened to show it and
        // to test mark-all-read.
        backend.accountArea.notify(backend.accountByName(name)!!, "TOPUP", "Wallet topped up", "Your top-up was credited.", "wallet")
        compose.onNodeWithContentDescription(text(R.string.notifications_title)).performClick()
        compose.waitUntil(10_000) { shows("Your top-up was credited.") }
        click(R.string.notifications_read_all)
        waitFor("all read on the server") { runBlocking { app.container.accountRepository.notifications().getOrThrow() }.all { it.read } }
    }

    @Test fun appLockHoldsTheAppUntilUnlocked() {
        launch(appLock = true)
        compose.waitUntil(10_000) { shows(text(R.string.app_lock_locked_title)) }
        assertTrue(!shows(text(R.string.tab_home)))
    }

    /**
     * Unlike onNodeWithText, this returns false instead of throwing when there are zero or several
     * matches.
     */
    private fun shows(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

    companion object {
        // A single server for the class, so server-side state such as accounts and the version map
        // carries over between tests.
        private val backend = BackendStandIn()

        @BeforeClass @JvmStatic fun start() {
            backend.start()
            // The property is set before any launch, so the app's API calls reach the local
            // server, and it is cleared once the class ends.
            System.setProperty("alsarix.api.url", backend.baseUrl)
        }

        @AfterClass @JvmStatic fun stop() {
            backend.stop()
            System.clearProperty("alsarix.api.url")
        }
    }
}
