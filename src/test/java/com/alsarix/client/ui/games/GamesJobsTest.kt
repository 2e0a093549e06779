package com.alsarix.client.ui.games

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.cosmetics.CosmeticsScreen
import com.alsarix.client.ui.cosmetics.WardrobeScreen
import com.alsarix.client.ui.plinko.PlinkoScreen
import com.alsarix.client.ui.plinko.PlinkoViewModel
import com.alsarix.client.ui.plinko.chipLabel
import com.alsarix.client.ui.spin.SpinScreen
import com.alsarix.client.ui.spin.SpinViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The games' and cosmetics' jobs from their screens, through the app's ViewModels to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class, qualifiers = "w400dp-h1800dp")
class GamesJobsTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private val id = "g${System.nanoTime()}@test.io".also {
        runBlocking { app.container.accountRepository.register(it, "password-1", "G${System.nanoTime() % 1_000_000}", "", "d", "").getOrThrow() }
    }
    private val me get() = backend.account(id)

    @After fun realTime() { backend.clock = System::currentTimeMillis }

    /** Shows [content], then waits for [text]. */
    private fun show(text: String, content: @Composable () -> Unit) {
        compose.setContent(content)
        waitText(text)
    }

    /** Runs the main looper on, 100 ms of its time a step (ViewModel delays and polls), until [check] holds. */
    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            compose.waitForIdle()
            if (check()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; the screen shows ${texts()}" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    private fun texts() = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
    }

    private fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String, substring: Boolean = false) = until(text) { has(text, substring) }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Two screens sharing one ViewModel, one above the other. */
    @Composable private fun Both(top: @Composable () -> Unit, bottom: @Composable () -> Unit) = Column {
        Box(Modifier.weight(1f)) { top() }
        Box(Modifier.weight(1f)) { bottom() }
    }

    @Test fun streakClaimAddsItsRewardAndTheLadderMovesWithTheLevel() {
        // 3,830 XP is 20 short of level 12; day one of the streak gives 20 XP.
        me.xp = 3_830
        show("Level 11") { Both({ StreakScreen() }, { LevelLadderScreen() }) }
        click("Claim")
        waitText("OK")
        click("OK")
        waitText("Claimed today")
        waitText("Level 12")
        waitText("8 levels to go")
        compose.onNodeWithText("Unlocked").assertExists()
    }

    @Test fun dailySpinTurnsOnceAndComesBackTheNextDay() {
        var now = System.currentTimeMillis()
        backend.clock = { now }
        lateinit var vm: SpinViewModel
        show("Spin") { vm = viewModel(factory = AppViewModelProvider.Factory); SpinScreen(vm) }
        click("Spin")
        // The prize shows once the wheel has landed.
        waitText("OK")
        val prize = vm.ui.value.result!!.label
        click("OK")
        waitText("You won $prize today")
        assertFalse(has("Spin"))
        // The same day a new look still finds it spun; the next day the wheel is back.
        compose.runOnUiThread { vm.refresh() }
        waitText("You won $prize today")
        now += 86_400_000
        compose.runOnUiThread { vm.refresh() }
        waitText("Spin")
    }

    @Test fun cosmeticIsBoughtWornAndTakenOffInTheWardrobe() {
        me.points = 1_000
        show("Neon bloom") { Both({ CosmeticsScreen() }, { WardrobeScreen() }) }
        // Buying puts it on at once.
        click("Neon bloom")
        waitText("OK")
        click("OK")
        waitText("Frame: Neon bloom · Skin: None")
        waitText("Your points: 700")
        assertEquals(700, me.points)
        click("Take off")
        waitText("Frame: None · Skin: None")
        waitText("Wear")
        assertEquals(700, me.points)
    }

    @Test fun plinkoBallLandsWhereItsPathLeadsAndPaysThatBucket() {
        me.points = 5
        lateinit var vm: PlinkoViewModel
        show("Not enough points") { vm = viewModel(factory = AppViewModelProvider.Factory); PlinkoScreen({}, vm) }
        compose.onNodeWithText("Drop ball").assertIsNotEnabled()
        me.points = 1_000
        compose.runOnUiThread { vm.refresh() }
        waitText("Your points: 1000")
        click("Drop ball")
        until("the ball lands") { vm.ui.value.lastDrop != null }
        val drop = vm.ui.value.lastDrop!!
        assertEquals(drop.path.count { it }, drop.bucket)
        assertEquals(vm.ui.value.config!!.tableFor(drop.risk, drop.rows)[drop.bucket], drop.multiplier, 0.0)
        assertEquals((10 * drop.multiplier).toInt(), drop.payout)
        assertEquals(990 + drop.payout, me.points)
        waitText("Your points: ${me.points}")
        waitText("×${chipLabel(drop.multiplier)} · ${drop.payout} points")
    }

    companion object {
        private val backend = BackendStandIn()

        @BeforeClass @JvmStatic fun start() {
            backend.start()
            System.setProperty("alsarix.api.url", backend.baseUrl)
        }

        @AfterClass @JvmStatic fun stop() {
            backend.stop()
            System.clearProperty("alsarix.api.url")
        }
    }
}
