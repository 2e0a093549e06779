package com.alsarix.client

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.alsarix.client.backend.BackendStandIn
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start command (README "Start"): starts the backend stand-in, then XrayApplication and MainActivity under
 * Robolectric, follows the steps of the system property `alsarix.steps` and prints the texts the screen shows at the
 * start and after each step. Steps, separated by ';': `click:TEXT` (the first node showing TEXT or described by it),
 * `type:LABEL=TEXT` (into the text field showing LABEL), `wait:TEXT` (until TEXT shows, at most 10 s).
 * Not a test: surefire runs it only when named (`-Dtest=StartApp`).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        try {
            ActivityScenario.launch(MainActivity::class.java)
            show("start")
            val steps = System.getProperty("alsarix.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
            for (step in steps) {
                val verb = step.substringBefore(':')
                val arg = step.substringAfter(':')
                when (verb) {
                    "click" -> compose.onAllNodes(hasText(arg) or hasContentDescription(arg)).onFirst()
                        .also { runCatching { it.performScrollTo() } }.performClick()
                    "type" -> compose.onAllNodes(hasSetTextAction() and hasText(arg.substringBefore('='), substring = true))
                        .onFirst().performTextInput(arg.substringAfter('='))
                    "wait" -> compose.waitUntil(10_000) {
                        compose.onAllNodes(hasText(arg, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
                    }
                    else -> error("unknown step '$step' (click:, type:, wait:)")
                }
                show(step)
            }
        } finally {
            backend.stop()
        }
    }

    companion object {
        private val backend = BackendStandIn()

        /** Before the app is created: its container builds the ApiClient, which reads `alsarix.api.url`, then. */
        @BeforeClass @JvmStatic fun pointAtTheStandIn() {
            backend.start()
            System.setProperty("alsarix.api.url", backend.baseUrl)
            System.setProperty("alsarix.ipinfo.url", backend.exitIpUrl)
            System.setProperty("alsarix.speedtest.url", backend.baseUrl)
        }
    }

    /** Prints the texts (and [descriptions] of unlabelled icons) of the nodes inside the window, in tree order. */
    private fun show(after: String) {
        compose.waitForIdle()
        val screen = compose.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.boundsInRoot }
            .reduceOrNull { a, b -> if (a.width * a.height >= b.width * b.height) a else b } ?: Rect.Zero
        val shown = SemanticsMatcher("shows something") {
            it.config.contains(SemanticsProperties.Text) || it.config.contains(SemanticsProperties.EditableText) ||
                it.config.contains(SemanticsProperties.ContentDescription)
        }
        println("== after $after")
        for (node in compose.onAllNodes(shown, useUnmergedTree = true).fetchSemanticsNodes()) {
            if (!node.boundsInWindow.overlaps(screen) || node.boundsInWindow.isEmpty) continue
            val c = node.config
            val text = c.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                ?: c.getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" }
                ?: c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" }
            if (!text.isNullOrBlank()) println(text)
        }
    }
}
