package com.alsarix.client.ui.games

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.MainActivity
import com.alsarix.client.XrayApplication
import com.alsarix.client.ui.community.CommunityBackend
import com.alsarix.client.ui.community.signIn
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every game and cosmetics screen opens from the app's own entries: the profile's games panel and wardrobe link, the
 * store's cosmetics entry and the community's games shelf (the drawer's daily spin: MainActivityTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class, qualifiers = "w400dp-h2400dp")
class GamesRoutesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Requiring Role.Tab means only a tab is clicked, not another node that shows the same word.
     */
    private fun tab(text: String) =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    /** Taps the entry [label] (not one in the closed drawer, which has no size), waits for [expect], then goes back. */
    private fun open(label: String, expect: String, back: Boolean = true) {
        // A function rather than a value, so each call queries the current semantics tree again;
        // the substring match lets "-day streak" find the streak entry whatever number comes
        // before it.
        fun entries() = compose.onAllNodes(hasText(label, substring = true) and hasClickAction())
        compose.waitUntil(30_000) { entries().fetchSemanticsNodes().any { it.boundsInRoot.width > 0f } }
        val entries = entries()
        // The index comes from the fetched node list and is applied to the same query, so it picks
        // the first node with a width; scrolling first keeps the entry reachable in a long list.
        entries[entries.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.width > 0f }].performScrollTo().performClick()
        compose.waitUntil(30_000) { shows(expect) }
        // With back false the destination stays open, so the next labels are looked up on it: the
        // Games panel holds the game entries, and App settings holds the Wardrobe link.
        if (back) scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    }

    @Test fun everyGameScreenOpensFromTheApp() {
        app.signIn(community.member())
        runBlocking {
            app.container.preferences.setOnboardingSeen(true)
            app.container.preferences.setTourSeenVersion(1)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(30_000) { shows("Welcome gift") }
        // The welcome gift dialog is closed here, before any tab is tapped.
        compose.onNodeWithText("Close").performClick()

        tab("Profile")
        open("Games", "Ludo", back = false)
        open("Ludo", "Play with bots")
        open("Plinko", "Risk")
        open("Crash", "Stake")
        open("Word game", "How to play")
        open("Level ladder", "Level 10")
        open("-day streak", "Day 1")
        open("App settings", "Wardrobe", back = false)
        open("Wardrobe", "Frame: None · Skin: None")

        tab("Store")
        open("Cosmetics shop", "Cosmetics")
        tab("Community")
        // The last step leaves the Community shelf's Ludo screen open, since nothing follows it.
        open("Ludo", "Play with bots", back = false)
    }

    companion object {
        private val community = CommunityBackend()

        @BeforeClass @JvmStatic fun start() = community.start()

        @AfterClass @JvmStatic fun stop() = community.stop()
    }
}
