/*
 * Drives HomeScreen under Robolectric, with ShadowVpnBuilder in place of the platform VPN builder.
 * It covers connect and disconnect, the mode, advanced and quick-action settings, the cards raised
 * by stored quota, session and ping data, and the widget's toggle broadcast. Each test stores its
 * state through prefs or seed before setContent, taps controls by their string resources, and then
 * polls prefs, VpnManager flows or the queued service intent. After a start or stop request, every
 * test calls runStartedService before waiting for the new state. The service returned by the first
 * call is passed back in to run the stop.
 */
package com.alsarix.client.ui.home

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import com.alsarix.client.R
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.service.ShadowVpnBuilder
import com.alsarix.client.service.VpnManager
import com.alsarix.client.ui.VpnScreenTest
import com.alsarix.client.util.Formatters
import com.alsarix.client.waitFor
import com.alsarix.client.widget.VpnWidgetProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J8, J9-J10, J13-J15 and J7's faster-server suggestion on Home, and J18 through the widget. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class HomeScreenTest : VpnScreenTest() {

    /**
     * Scrolls first because the target may sit below the visible part of a scrolling screen.
     * onNodeWithText fails when the text matches no node or more than one.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test fun connectAndDisconnectFromHomeWithLiveTrafficAndTheExitIp() {
        seed(server("p1", "Local"))
        compose.setContent { HomeScreen(onGoToConfigs = {}) }
        // The exit-IP lookup (the backend stand-in answers with the caller's address).
        waitForText("Backend stand-in")
        waitForText("127.0.0.1")

        click(str(R.string.connect))
        // Takes the service intent queued by the connect tap and runs it. The returned service is
        // kept so that the stop intent later runs on the same instance.
        val service = runStartedService()
        waitForState(VpnState.CONNECTED)
        waitForText(str(R.string.disconnect))
        // Connected, the lookup goes through the core's SOCKS inbound, which counts its bytes.
        compose.waitUntil(10_000) {
            val t = VpnManager.traffic.value
            t.downloadTotal > 0 && compose.onAllNodes(hasText("${Formatters.speed(t.downloadSpeed)} · ${Formatters.bytes(t.downloadTotal)}"))
                .fetchSemanticsNodes().isNotEmpty()
        }

        click(str(R.string.disconnect))
        // Passing the same service runs the queued stop intent on the instance that is already
        // connected.
        runStartedService(service)
        waitForState(VpnState.DISCONNECTED)
        waitForText(str(R.string.connect))
        // The session is written after the disconnect, so it is polled for. singleOrNull keeps the
        // check false while no session, or more than one, is stored.
        waitFor("session recorded") { runBlocking { prefs.sessions.first() }.singleOrNull()?.profileName == "Local" }
    }

    @Test fun modeDnsMtuAndAdvancedTogglesShapeTheConnection() {
        seed(server("p1", "Local"))
        compose.setContent { HomeScreen(onGoToConfigs = {}) }
        // With the sheet open, the normal-mode text matches more than one node, so onLast picks
        // the last one to open its menu.
        click(str(R.string.mode_normal))
        waitForText(str(R.string.mode_label))
        compose.onAllNodesWithText(str(R.string.mode_normal)).onLast().performClick()
        // hasAnyAncestor(isPopup()) limits the match to the open menu, in case the gaming label
        // also appears elsewhere on screen.
        compose.onNode(hasText(str(R.string.mode_gaming)) and hasAnyAncestor(isPopup())).performClick()
        waitFor("mode") { runBlocking { prefs.connectionMode.first() } == ConnectionMode.GAMING }
        // Invokes the close control's semantics OnClick action directly. The wait after it passes
        // once no DNS text is left, meaning the sheet is gone.
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil { compose.onAllNodesWithText("DNS").fetchSemanticsNodes().isEmpty() }

        click(str(R.string.home_tile_advanced))
        waitForText(str(R.string.home_advanced_title))
        // Booster, Block UDP, the 1280 MTU and the Cloudflare DNS are set in turn. The stored
        // check below expects blockUdp to be false after its tap.
        click(str(R.string.booster))
        click(str(R.string.block_udp))
        click(str(R.string.mtu_default))
        compose.onNodeWithText("1280").performClick()
        click(str(R.string.dns_auto))
        click("Cloudflare")
        waitFor("settings stored") {
            // All four settings are read in one poll, so the wait ends only when every write has
            // landed. The DNS choice is stored as one comma-separated string.
            runBlocking { prefs.booster.first() && !prefs.blockUdp.first() && prefs.customMtu.first() == 1280 && prefs.dnsServers.first() == "1.1.1.1,1.0.0.1" }
        }
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        click(str(R.string.qa_kill))
        waitFor("kill switch") { runBlocking { prefs.killSwitch.first() } }

        click(str(R.string.connect))
        // peekNextStartedService reads the queued start intent without taking it, so
        // runStartedService below can still run it. The built core config travels in it as JSON
        // under extra_config_json.
        val intent = shadowOf(app).peekNextStartedService()
        val config = JSONObject(intent.getStringExtra("extra_config_json")!!)
        // The first outbound is treated as the proxy. Booster must show up as mux enabled plus
        // tcpNoDelay, UDP blocking off as no "udp" anywhere in routing, and the chosen DNS as the
        // first dns server.
        val proxy = config.getJSONArray("outbounds").getJSONObject(0)
        assertTrue(proxy.getJSONObject("mux").getBoolean("enabled"))
        assertTrue(proxy.getJSONObject("streamSettings").getJSONObject("sockopt").getBoolean("tcpNoDelay"))
        assertTrue("no UDP block", !config.getJSONObject("routing").toString().contains("\"udp\""))
        assertEquals("1.1.1.1", config.getJSONObject("dns").getJSONArray("servers").getString(0))
        val service = runStartedService()
        waitForState(VpnState.CONNECTED)
        // The shadowed builder's last values are checked too, so the MTU and both DNS addresses
        // reach the tunnel setup and not only the config.
        assertEquals(1280, ShadowVpnBuilder.last!!.mtu)
        assertEquals(listOf("1.1.1.1", "1.0.0.1"), ShadowVpnBuilder.last!!.dns)
        // Stops through VpnManager instead of the UI; the same service instance then runs the stop
        // intent.
        VpnManager.stopVpn(app)
        runStartedService(service)
        waitForState(VpnState.DISCONNECTED)
    }

    @Test fun quotaPastEightyPercentAFirstSessionAndAFasterServerRaiseTheirCards() {
        // Stored before composing: 85 of 100 bytes used on the subscription, which is 85 percent
        // and past the 80 mark. Also stored are one session spanning 60,000 between start and end,
        // and four rounds of pings with slow at 900 and fast at 80.
        runBlocking {
            prefs.saveSubscriptions(listOf(Subscription(id = "s1", name = "Plan", url = "http://127.0.0.1/sub",
                userInfo = SubscriptionUserInfo(upload = 0, download = 85, total = 100, expire = 0))))
            prefs.addSession(SessionRecord(startEpoch = 1_000, endEpoch = 61_000, uploadBytes = 1, downloadBytes = 2, profileName = "Local"))
            repeat(4) { prefs.recordPings(mapOf("slow" to 900, "fast" to 80)) }
        }
        // The profile ids match the ping keys recorded above, and only Slow is tied to
        // subscription s1.
        seed(server("slow", "Slow", subscriptionId = "s1"), server("fast", "Fast"))
        compose.setContent { HomeScreen(onGoToConfigs = {}) }
        // The alert is formatted with 80, the threshold crossed, not with the 85 used. The
        // substring match allows other text around it.
        waitForText(str(R.string.usage_alert_body, 80), substring = true)
        waitForText(str(R.string.ach_first_connect), substring = true)
        waitForText(str(R.string.suggest_body, "Slow", "Fast"))

        click(str(R.string.usage_alert_dismiss))
        // Dismissing stores 80 as the level already warned about.
        waitFor("warned at 80") { runBlocking { prefs.usageWarnedAt.first() } == 80 }
        // Closes the achievement dialog and waits until its unlocked label is gone. first_connect
        // must by then be stored as earned.
        click(str(R.string.close))
        compose.waitUntil { compose.onAllNodesWithText(str(R.string.achievement_unlocked)).fetchSemanticsNodes().isEmpty() }
        assertTrue("first_connect" in runBlocking { prefs.achievements.first() })
        click(str(R.string.suggest_switch))
        // Taking the suggestion makes fast the selected profile.
        waitFor("switched") { runBlocking { prefs.selectedProfileId.first() } == "fast" }
    }

    @Test fun widgetToggleConnectsTheSelectedServerThenDisconnects() {
        seed(server("p1", "Local"))
        // An explicit ACTION_TOGGLE intent to VpnWidgetProvider, sent twice. The first send should
        // start the seeded server and the second should stop it.
        val toggle = Intent(VpnWidgetProvider.ACTION_TOGGLE).setClass(app, VpnWidgetProvider::class.java)
        app.sendBroadcast(toggle)
        // The queued service intent's action is polled until it reads START. Peeking leaves the
        // intent in the queue for runStartedService.
        waitFor("start") { shadowOf(app).peekNextStartedService()?.action == "com.alsarix.client.action.START" }
        val service = runStartedService()
        waitForState(VpnState.CONNECTED)
        app.sendBroadcast(toggle)
        // The second toggle, sent while connected, must queue STOP, which the same service
        // instance then runs.
        waitFor("stop") { shadowOf(app).peekNextStartedService()?.action == "com.alsarix.client.action.STOP" }
        runStartedService(service)
        waitForState(VpnState.DISCONNECTED)
    }
}
