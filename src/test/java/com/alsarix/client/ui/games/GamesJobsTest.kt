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
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import com.alsarix.client.ui.crash.CrashScreen
import com.alsarix.client.data.model.WordLevel
import com.alsarix.client.ui.word.WordScreen
import com.alsarix.client.ui.word.WordViewModel
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import com.alsarix.client.ui.community.CommunityBackend
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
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

/**
 * The games' and cosmetics' jobs from their screens, through the app's ViewModels to the backend stand-in. A tall,
 * narrow window: at 400 dp wide a text field in a dialog never lets Compose go idle under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class, qualifiers = "w320dp-h1800dp")
class GamesJobsTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    /** A new account, signed up after the app's start-up steps (which drop an unremembered session). */
    private val id = "g${System.nanoTime()}@test.io".also {
        runBlocking {
            app.appScope.coroutineContext[Job]?.children?.forEach { it.join() }
            app.container.accountRepository.register(it, "password-1", "G${System.nanoTime() % 1_000_000}", "", "d", "").getOrThrow()
        }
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
    private fun click(text: String) {
        waitText(text)
        compose.onNodeWithText(text).performClick()
    }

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
        // Spun meanwhile on another device: the server's refusal shows, and the status is reloaded.
        runBlocking { app.container.accountRepository.spin().getOrThrow() }
        click("Spin")
        waitText("You won", substring = true)
        compose.onNodeWithText("You have spun today; come back tomorrow").assertExists()
    }

    @Test fun cosmeticIsBoughtWornTakenOffAndWornAgainInTheWardrobe() {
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
        // The wardrobe's own tile puts it back on (the shop's card now offers "Wear").
        compose.onNode(hasText("Neon bloom") and hasClickAction() and !hasText("Wear")).performClick()
        waitText("Frame: Neon bloom · Skin: None")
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

    @Test fun ludoAgainstABotRollsMovesAndPlaysToTheEnd() {
        backend.riggedDice.addLast(6)
        show("Start") { GameScreen({}) }
        click("Play with bots")
        click("2 players")
        click("Start")
        click("Got it")
        // A six takes a piece out of the yard; the bot answers.
        click("Tap the dice to roll")
        waitText("Pick a piece to move")
        compose.onNodeWithContentDescription("You 1").performClick()
        waitText("Tap the dice to roll")
        // From here every turn of ours runs out: the clock jumps past each one, so the bot plays the match out.
        var jumps = 0L
        backend.clock = { System.currentTimeMillis() + 16_000 * jumps++ }
        waitText("Match over")
        waitText("+15 XP", substring = true)
        assertFalse(has("You won!"))
    }

    @Test fun crashBetCashedOutBeforeTheCrashByHandOrAutomaticallyPaysStakeTimesMultiplierAndOneLeftInIsLost() {
        var now = System.currentTimeMillis()
        backend.clock = { now }
        backend.riggedCrashPoints.addAll(listOf(3.0, 1.5, 2.5))
        me.points = 1_000
        show("Bet · auto at 2.0×") { CrashScreen({}) }
        // Auto cash-out off: this bet is cashed out by hand.
        click("2.0×")
        click("Bet · cash out yourself")
        waitText("Your points: 990")
        // Round one runs: 4.1 s after its start (8 s of betting) the multiplier is 2.0.
        now += 8_000 + 4_100
        waitText("Cash out", substring = true)
        compose.onNodeWithText("Cash out", substring = true).performClick()
        waitText("Took 20 at 2.0×")
        assertEquals(1_010, me.points)
        // It crashes at 3.0 (ln 3 / 0.17 s in); 4 s later round two takes bets.
        now += 2_400 + 4_000
        until("round two") { compose.onAllNodes(hasText("Bet · cash out yourself") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Bet · cash out yourself")
        waitText("Your points: 1000")
        now += 8_000 + 2_400
        waitText("Crashed at 1.5×")
        waitText("Boom!")
        assertEquals(1_000, me.points)
        // Round three's bet is cashed out by the server at 2.0; its payout shows once.
        now += 4_000
        click("Off")
        click("Bet · auto at 2.0×")
        waitText("Your points: 990")
        now += 8_000 + 4_100
        waitText("Your points: 1010")
        now += 2_400
        waitText("Crashed at 2.5×")
        assertTrue(has("Your points: 1010"))
        assertEquals(1_010, me.points)
    }

    @Test fun wordRoundIsSolvedByLettersAndByAGuessAndADuelIsMatchedAndWon() {
        lateinit var vm: WordViewModel
        show("Let's play") { vm = viewModel(factory = AppViewModelProvider.Factory); WordScreen({}, vm) }
        click("Let's play")
        click("Easy")
        click("Start")
        fun pick(letter: Char) {
            click(letter.toString())
            until("$letter") { vm.state.value.board!!.let { letter in it.found || letter in it.missed } && !vm.state.value.busy }
        }
        // Which of the easy words is dealt shows by where its alef lands.
        fun dealt(): String {
            pick('ا')
            return mapOf("··ا·" to "کتاب", "···ا" to "دریا", "·ا··" to "ماهی", "·ا·ا·" to "باران", "····" to "جنگل")
                .getValue(vm.state.value.board!!.rows.single())
        }
        waitText("Word 1 of 5")
        dealt().toSet().minus('ا').forEach(::pick)
        click("Next word")
        waitText("Word 2 of 5")
        val second = dealt()
        click("Guess the whole word")
        compose.onNode(hasSetTextAction()).performTextReplacement(second)
        click("Guess")
        waitText("2 of 5 solved")
        click("Finish")
        waitText("Round over")
        // Two of five easy words: 2/5 of 30 XP.
        waitText("+12 XP")

        click("Play again")
        click("Duel")
        waitText("Waiting for an opponent…")
        val opponent = community.member(join = false).token
        community.call("POST", "app/word/duel", opponent, """{"level":"EASY"}""")
        // A duel is played to its end; the result shows once the opponent has finished too.
        for (i in 1..5) {
            waitText("Word $i of 5")
            val word = dealt()
            click("Guess the whole word")
            compose.onNode(hasSetTextAction()).performTextReplacement(word)
            click("Guess")
            click(if (i < 5) "Next word" else "Finish")
        }
        waitText("Round over")
        community.call("POST", "app/word/abandon", opponent)
        waitText("You won the duel!")
        waitText("You 5 : 0 Opponent")

        // The clock here runs out before the server's: it takes the server's time again, and the round ends with it.
        click("Play again")
        val start = System.currentTimeMillis()
        backend.clock = { start }
        click("Start")
        waitText("Word 1 of 5")
        ShadowLooper.idleMainLooper(700, TimeUnit.SECONDS)
        until("the server's time") { vm.state.value.secondsLeft > 0 }
        backend.clock = { start + 601_000 }
        ShadowLooper.idleMainLooper(700, TimeUnit.SECONDS)
        waitText("Round over")
    }

    @Test fun wordBoardShowsAPhraseWordByWordAndAllOfItOnceOver() = runBlocking {
        val repo = app.container.accountRepository
        // Every hard word is a two-word phrase: each word gets its own row, nothing found yet.
        var board = repo.wordStart(WordLevel.HARD).getOrThrow().board!!
        assertEquals(2, board.rows.size)
        assertTrue(board.rows.joinToString("").all { it == '·' })
        repeat(4) { board = repo.wordGuess("x").getOrThrow().board!! }
        assertTrue(board.over && !board.solved)
        assertEquals(board.answer, board.rows.joinToString(" "))
    }

    companion object {
        private val community = CommunityBackend()
        private val backend = community.backend

        @BeforeClass @JvmStatic fun start() {
            // The games' tests move the stand-in's clock on by hours; sessions outlast that.
            backend.accessTokenTtlMs = 30 * 86_400_000L
            community.start()
        }

        @AfterClass @JvmStatic fun stop() = community.stop()
    }
}
