package com.alsarix.client

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.backend.BackendStandIn
import com.alsarix.client.service.AlsaRixService
import com.alsarix.client.service.ShadowVpnBuilder
import com.alsarix.client.widget.VpnWidgetProvider
import com.google.zxing.client.android.Intents
import java.io.File
import java.net.URLConnection
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowVpnService

/**
 * The start command (README "Start"): starts the backend stand-in, then XrayApplication and MainActivity under
 * Robolectric, follows the steps of the system property `alsarix.steps` and prints the texts the screen shows at the
 * start and after each step. It also does the host's part: it answers the notification permission and the VPN consent
 * as a user who taps OK, runs the service intents the app starts on one service instance, and lets the main looper's
 * clock move with real time while it waits. The steps are listed in the README.
 * Not a test: surefire runs it only when named (`-Dtest=StartApp`).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class, shadows = [ShadowVpnBuilder::class], qualifiers = "w320dp-h891dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private var service: ServiceController<AlsaRixService>? = null
    private var answered: ShadowActivity.PermissionsRequest? = null
    private var clock = System.currentTimeMillis()

    @Test fun start() {
        ShadowVpnService.setPrepareResult(CONSENT)
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        show("start")
        val steps = System.getProperty("alsarix.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) {
            val verb = step.substringBefore(':')
            val arg = step.substringAfter(':')
            when (verb) {
                "click" -> (hasText(arg) or hasContentDescription(arg)).let { shows ->
                    // The user taps what they can reach: a row rather than a label in it, of equals the last (a drawer or
                    // dialog lies over the screen), and no entry of a closed drawer beside the window.
                    val nodes = compose.onAllNodes(shows)
                    val order = nodes.fetchSemanticsNodes().withIndex()
                        .sortedWith(compareBy({ SemanticsActions.OnClick !in it.value.config }, { -it.index })).map { it.index }
                    val i = order.firstOrNull { runCatching { nodes[it].performScrollTo() }; seen(nodes[it].fetchSemanticsNode(), screen()) }
                    nodes[checkNotNull(i) { "nothing shows '$arg'" }].performClick()
                }
                "type" -> field(arg.substringBefore('=')).performTextInput(arg.substringAfter('='))
                "wait" -> pass(10_000) { compose.onAllNodes(hasText(arg, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
                    .also { check(it) { "'$arg' did not show within 10 s" } }
                "sleep" -> pass(arg.toLong()) { false }
                "drawer" -> compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeRight() }
                "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                "paste" -> app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", arg.replace("\\n", "\n")))
                "switch" -> compose.onAllNodes(isToggleable() and (hasText(arg, substring = true) or hasAnySibling(hasText(arg, substring = true))))
                    .onFirst().also { runCatching { it.performScrollTo() } }.performClick()
                "captcha" -> answerCaptcha()
                "file" -> scenario.onActivity {
                    val picker = checkNotNull(shadowOf(it).nextStartedActivityForResult) { "no picker is open" }
                    val file = File(arg).absoluteFile
                    shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://${PickedFiles.AUTHORITY}${file.path}")))
                }
                "scan" -> scenario.onActivity {
                    val scanner = checkNotNull(shadowOf(it).nextStartedActivityForResult) { "no scanner is open" }
                    shadowOf(it).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, arg))
                }
                "app" -> shadowOf(app.packageManager).let { pm ->
                    val main = ComponentName(arg.substringBefore('='), "${arg.substringBefore('=')}.Main")
                    val label = ApplicationInfo().apply { packageName = main.packageName; nonLocalizedLabel = arg.substringAfter('=') }
                    pm.installPackage(PackageInfo().apply { packageName = main.packageName; applicationInfo = label })
                    pm.addActivityIfNotPresent(main)
                    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
                }
                "alarm" -> shadowOf(app.getSystemService(AlarmManager::class.java)).let { alarms ->
                    alarms.fireAlarm(checkNotNull(alarms.scheduledAlarms.minByOrNull { it.triggerAtMs }) { "no alarm is set" })
                }
                "widget" -> app.sendBroadcast(Intent(VpnWidgetProvider.ACTION_TOGGLE).setClass(app, VpnWidgetProvider::class.java))
                "boot" -> app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
                "notify" -> shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                    .flatMap { it.actions.orEmpty().toList() }.first { it.title == arg }.actionIntent.send()
                else -> error("unknown step '$step'")
            }
            pass(300) { false }
            show(step)
        }
    }

    /** The text field whose label shows [label]. */
    private fun field(label: String) = compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst()

    /** Reads the sign-up form's arithmetic question and types its answer, as the user does. */
    private fun answerCaptcha() {
        val question = compose.onAllNodes(hasText(" = ?", substring = true)).fetchSemanticsNodes().firstNotNullOf { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.firstNotNullOfOrNull { CAPTCHA.matchEntire(it.text) }
        }
        val (a, op, b) = question.destructured
        field(app.getString(R.string.auth_captcha_label)).performTextReplacement("${if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()}")
    }

    /** Lets [ms] of real time pass on the main looper's clock, doing the host's part, until [done] holds; whether it did. */
    private fun pass(ms: Long, done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + ms
        while (true) {
            host()
            compose.waitForIdle()
            if (done()) return true
            if (System.currentTimeMillis() >= until) return false
            Thread.sleep(20)
        }
    }

    /** The host's part: the main looper's clock, the system's dialogs, and the service intents the app started. */
    private fun host() {
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
        compose.mainClock.advanceTimeBy(now - clock)
        clock = now
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            shadow.lastRequestedPermission?.takeIf { it !== answered }?.let {
                answered = it
                shadowOf(app).grantPermissions(*it.requestedPermissions)
                activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
            }
            shadow.peekNextStartedActivityForResult()?.takeIf { it.intent.component == CONSENT.component }?.let {
                shadow.nextStartedActivityForResult
                ShadowVpnService.setPrepareResult(null)
                shadow.receiveResult(it.intent, Activity.RESULT_OK, null)
            }
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            service = service?.withIntent(intent)?.startCommand(0, 0)
                ?: Robolectric.buildService(AlsaRixService::class.java, intent).create().startCommand(0, 0)
        }
        // A service that stopped itself is destroyed; the next intent starts a new one.
        if (service?.let { shadowOf(it.get()).isStoppedBySelf } == true) service = service!!.destroy().let { null }
    }

    /** Prints the texts (and [descriptions] of unlabelled icons) of the nodes inside the window, in tree order. */
    private fun show(after: String) {
        compose.waitForIdle()
        val screen = screen()
        val shown = SemanticsMatcher("shows something") {
            it.config.contains(SemanticsProperties.Text) || it.config.contains(SemanticsProperties.EditableText) ||
                it.config.contains(SemanticsProperties.ContentDescription)
        }
        println("== after $after")
        for (node in compose.onAllNodes(shown, useUnmergedTree = true).fetchSemanticsNodes()) {
            if (!seen(node, screen)) continue
            val c = node.config
            val text = c.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                ?: c.getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" }
                ?: c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" }
            if (!text.isNullOrBlank()) println(text)
        }
    }

    /** The window's bounds: the largest root. */
    private fun screen() = compose.onAllNodes(isRoot()).fetchSemanticsNodes().map { it.boundsInRoot }
        .reduceOrNull { a, b -> if (a.width * a.height >= b.width * b.height) a else b } ?: Rect.Zero

    private fun seen(node: SemanticsNode, screen: Rect) = node.boundsInWindow.overlaps(screen) && !node.boundsInWindow.isEmpty

    companion object {
        /** The system's VPN consent dialog, as VpnService.prepare hands it out until the user allows the app. */
        private val CONSENT = Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")
        private val CAPTCHA = Regex("""(\d) ([+\u2212]) (\d) = \?""")
        private val backend = BackendStandIn()

        /** Before Robolectric creates XrayApplication, whose ApiClient reads the API base URL once. */
        @BeforeClass @JvmStatic fun startBackend() {
            backend.start()
            System.setProperty("alsarix.api.url", backend.baseUrl)
            System.setProperty("alsarix.ipinfo.url", backend.exitIpUrl)
            System.setProperty("alsarix.speedtest.url", backend.baseUrl)
        }

        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }
}

/** The system picker's side of `file:PATH`: serves the file at content://alsarix.start.files/PATH, typed by its name. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.path)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0

    companion object { const val AUTHORITY = "alsarix.start.files" }
}
