package com.alsarix.client.ui.account

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule

/** Shared setup of the account screens' tests: the app against the backend stand-in, a Compose host, user steps. */
abstract class AccountUiTest {
    @get:Rule val compose = createComposeRule()
    protected val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    protected val account = app.container.accountRepository

    @Before fun signedOut() = runBlocking { app.container.preferences.clearAll(); Unit }

    protected fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** A new account made through the repository, signed in; its identifier. */
    protected fun signUp(password: String = PASSWORD): String = runBlocking {
        val id = "u${System.nanoTime()}@test.io"
        account.register(id, password, "N${System.nanoTime() % 1_000_000_000}", "", "device", "").getOrThrow()
        id
    }

    /** Waits until a node shows [text] (whole text, or a part of it with [substring]). */
    protected fun see(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    protected fun click(text: String) {
        see(text)
        compose.onAllNodes(hasText(text)).onFirst().performScrollTo().performClick()
    }

    /** Types [value] into the text field labelled [label]. */
    protected fun type(label: String, value: String) {
        see(label)
        compose.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performScrollTo().performTextReplacement(value)
    }

    /** Answers the captcha on screen with [offset] added to the right answer. */
    protected fun solveCaptcha(offset: Int = 0) {
        val question = SemanticsMatcher("captcha") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { CAPTCHA.matches(it.text) } == true }
        compose.waitUntil(10_000) { compose.onAllNodes(question).fetchSemanticsNodes().isNotEmpty() }
        val text = compose.onAllNodes(question).fetchSemanticsNodes().first().config[SemanticsProperties.Text].first { CAPTCHA.matches(it.text) }.text
        val (a, op, b) = CAPTCHA.matchEntire(text)!!.destructured
        type(s(com.alsarix.client.R.string.auth_captcha_label), "${(if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()) + offset}")
    }

    companion object {
        const val PASSWORD = "password-1"
        private val CAPTCHA = Regex("""(\d) ([+\u2212]) (\d) = \?""")
        val backend = BackendStandIn()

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
