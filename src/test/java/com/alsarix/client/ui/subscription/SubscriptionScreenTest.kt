/*
 * Tests SubscriptionScreen against small HTTP servers made with localServer, whose handler returns
 * a status, a body and headers, and against the backend for a failing URL. It covers importing,
 * sharing, updating and removing a subscription, a single auto-update of a stale entry, input that
 * adds nothing, and a QR scan returned as an activity result.
 */
package com.alsarix.client.ui.subscription

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.alsarix.client.R
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.localServer
import com.alsarix.client.service.ShadowVpnBuilder
import com.alsarix.client.ui.servers.QrScanActivity
import com.alsarix.client.ui.VpnScreenTest
import com.alsarix.client.url
import com.alsarix.client.util.Formatters
import com.alsarix.client.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.google.zxing.client.android.Intents
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J3, J4's QR scan, J5 and the subscription QR of J22, typed and tapped on SubscriptionScreen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SubscriptionScreenTest : VpnScreenTest() {

    /**
     * Opens the add dialog and types into its field. The caller then picks either the subscription
     * button or the import-config button.
     */
    private fun addDialog(text: String) {
        compose.onNodeWithContentDescription("Add").performClick()
        compose.onNodeWithText("Subscription URL or config link").performTextInput(text)
    }

    @Test fun subscriptionIsImportedSharedUpdatedAndRemoved() {
        var links = listOf("trojan://pw@10.0.0.1:443#Alpha", "trojan://pw@10.0.0.2:443#Beta")
        // The handler reads links on each request, so reassigning links later changes what the
        // update fetches. The userinfo header reports 25 bytes used of 100.
        val host = localServer { Triple(200, links.joinToString("\n"), mapOf("subscription-userinfo" to "upload=0; download=25; total=100; expire=0")) }
        val url = "${host.url}/sub"
        try {
            compose.setContent { SubscriptionScreen() }
            addDialog(url)
            // Two servers are imported, and the used figure comes from the 25 in the header.
            compose.onNodeWithText(str(R.string.sub_add)).performClick()
            waitForText(str(R.string.sub_servers, 2))
            waitForText(str(R.string.msg_configs_added, 2))
            waitForText("Used ${Formatters.bytes(25)}")
            val profiles = runBlocking { prefs.profiles.first() }
            assertEquals(listOf("Alpha", "Beta"), profiles.map { it.remark })
            // The first imported profile becomes the selected one.
            assertEquals(profiles.first().id, runBlocking { prefs.selectedProfileId.first() })

            compose.onNodeWithContentDescription("Share QR").performClick()
            compose.onNodeWithText(url).assertExists()
            compose.onNodeWithText(str(R.string.close)).performClick()

            // From now on only one link is served, so the update must leave one server.
            links = links.take(1)
            compose.onNodeWithContentDescription("Update").performClick()
            waitForText(str(R.string.profile_servers_updated, 1))
            waitForText(str(R.string.sub_servers, 1))

            // Deleting the subscription also drops its profiles and clears the selection. This is
            // polled because the store updates after the tap.
            compose.onNodeWithContentDescription("Delete").performClick()
            waitForText(str(R.string.sub_empty_hint))
            waitFor("its servers and the selection removed") {
                runBlocking { prefs.profiles.first().isEmpty() && prefs.selectedProfileId.first() == null }
            }
        } finally {
            // Placed in finally so that the server is stopped even when an assertion fails.
            host.stop(0)
        }
    }

    @Test fun aStaleSubscriptionIsUpdatedOnceWhileAutoUpdateIsOn() {
        // Counts requests to the host so the test can prove exactly one fetch happened.
        val hits = AtomicInteger()
        val host = localServer { hits.incrementAndGet(); Triple(200, "trojan://pw@10.0.0.1:443#Alpha", emptyMap()) }
        try {
            // The subscription is saved with its default lastUpdated, and auto-update is on before
            // the screen starts, so composing should trigger the fetch.
            runBlocking { prefs.saveSubscriptions(listOf(Subscription("s1", "Old", "${host.url}/sub"))); prefs.setAutoUpdateSubs(true) }
            compose.setContent { SubscriptionScreen() }
            waitFor("the update saved") { runBlocking { prefs.subscriptions.first().single().lastUpdated > 0 } }
            // Lets pending recompositions and their effects finish, so a second fetch would
            // already show in hits.
            compose.waitForIdle()
            assertEquals(1, hits.get())
        } finally {
            host.stop(0)
        }
    }

    @Test fun anUnansweredSubscriptionALinkThatDoesNotParseAndAnEmptyClipboardAddNothing() {
        compose.setContent { SubscriptionScreen() }
        // The backend does not serve this path, so the failure message carries HTTP 404.
        addDialog("${backend.baseUrl}/no-such-sub")
        compose.onNodeWithText(str(R.string.sub_add)).performClick()
        waitForText(str(R.string.msg_failed, "HTTP 404"))
        // A vless link that does not parse, sent through Import config as a config link instead of
        // a URL.
        addDialog("vless://not-a-config")
        compose.onNodeWithText("Import config").performClick()
        waitForText(str(R.string.msg_failed, "Unrecognised or invalid config link"))
        // This test never sets the clipboard, so pasting finds no text.
        compose.onNodeWithContentDescription("Paste clipboard").performClick()
        waitForText(str(R.string.msg_no_text_found))
        assertTrue(runBlocking { prefs.profiles.first().isEmpty() && prefs.subscriptions.first().isEmpty() })
    }

    @Test fun aScannedQrCodeIsImportedThroughTheAppsScanner() {
        lateinit var host: Activity
        // Captures the hosting Activity so its started activities and results can be inspected.
        compose.setContent { host = LocalContext.current as Activity; SubscriptionScreen() }
        compose.onNodeWithContentDescription("Scan QR").performClick()
        // The scan is started for a result, and its intent must target QrScanActivity.
        val scan = shadowOf(host).nextStartedActivityForResult
        assertEquals(QrScanActivity::class.java.name, scan.intent.component?.className)
        // Creates and sets up QrScanActivity with that same intent, then closes it, to check that
        // it starts from it.
        Robolectric.buildActivity(QrScanActivity::class.java, scan.intent).setup().close()

        // Delivers RESULT_OK with the scanned link under zxing's Intents.Scan.RESULT key, the way
        // a finished scan returns it.
        shadowOf(host).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "trojan://pw@10.0.0.9:443#Scanned"))
        waitForText(str(R.string.msg_config_added))
        assertEquals(listOf("Scanned"), runBlocking { prefs.profiles.first() }.map { it.remark })
    }
}
