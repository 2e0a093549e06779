package com.alsarix.client.ui.account

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import com.alsarix.client.ui.store.PendingPayment
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared setup of the account screens' tests: the app against the backend stand-in, a Compose host, user steps. */
abstract class AccountUiTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    protected val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    protected val account = app.container.accountRepository

    @Before fun signedOut() = runBlocking {
        app.container.preferences.clearAll()
        // A hand-over left by another test (a renewal by card) would open the store at its payment step.
        PendingPayment.clear()
        Robolectric.setupContentProvider(TestImages::class.java, TestImages.AUTHORITY)
        Unit
    }

    protected fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** A new account made through the repository, signed in; its identifier (its display name is [name] of it). */
    protected fun signUp(referralCode: String = ""): String = runBlocking {
        val id = "u${System.nanoTime()}@test.io"
        account.register(id, PASSWORD, name(id), "", "device", referralCode).getOrThrow()
        id
    }

    protected fun name(id: String) = id.substringBefore('@')

    protected fun signIn(id: String) = runBlocking { account.signIn(id, PASSWORD, "device").getOrThrow(); Unit }

    /** Credits the wallet of the signed-in account: a top-up the store's staff then marks paid. */
    protected fun credit(toman: Int) = runBlocking { backend.markPaid(account.requestTopUp(toman).getOrThrow().paymentId) }

    /** Makes the signed-in account VIP for a month, bought from a credited wallet. */
    protected fun makeVip() {
        credit(100_000)
        runBlocking { account.buyVip(1).getOrThrow() }
    }

    /** Waits until a node shows [text]. */
    protected fun see(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits, letting the app's main thread run, until [check] holds. */
    protected fun until(check: () -> Boolean) = compose.waitUntil(10_000) {
        // The main looper's clock moves only when told: 50 ms a round lets the app's delays (debounce, retry) pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.waitForIdle()
        check()
    }

    protected fun gone(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    protected fun click(text: String) {
        see(text)
        compose.onAllNodes(hasText(text)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Flips the screen's first switch or check box and waits until one shows on. */
    protected fun switchOn() {
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        until { compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Clicks [text] inside the open dialog. */
    protected fun clickInDialog(text: String) {
        see(text)
        compose.onAllNodes(hasText(text) and hasAnyAncestor(isDialog())).onFirst().performClick()
    }

    /** Answers the image picker the screen just opened with a small PNG. */
    protected fun pickImage() {
        compose.waitForIdle()
        val shadow = shadowOf(compose.activity)
        val request = checkNotNull(shadow.nextStartedActivityForResult) { "no picker opened" }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://${TestImages.AUTHORITY}/receipt.png")))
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
        type(s(R.string.auth_captcha_label), "${(if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()) + offset}")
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

/** Serves a small PNG for any content://alsarix.test.images/... address, as a gallery app would. */
class TestImages : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File.createTempFile("image", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71) + ByteArray(60)) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0

    companion object { const val AUTHORITY = "alsarix.test.images" }
}
