/*
 * Drives AlsaRixService under Robolectric with the real core and loopback servers. It covers
 * switching from the notification, smart connect, core restarts, the kill switch, traffic counting
 * and session records. VpnManager is shared state, so each test starts from DISCONNECTED.
 * connect() stores the profiles, starts the VPN and runs the queued start command, and later
 * intents go to the same controller with rising start ids. Every check polls with waitFor because
 * the service works off the test thread.
 */
package com.alsarix.client.service

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.core.XrayCoreManager
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.localServer
import com.alsarix.client.url
import com.alsarix.client.util.IpInfoFetcher
import com.alsarix.client.waitFor
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import libv2ray.CoreController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnServicePathTest {
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private val prefs get() = app.container.preferences
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    @Before fun consentGivenAndDisconnected() {
        // A null prepare result makes VpnService.prepare report that consent is already given, so
        // no consent activity is needed.
        ShadowVpnService.setPrepareResult(null)
        VpnManager.setState(VpnState.DISCONNECTED) // VpnManager is a singleton: drop another test's session and traffic
    }

    private fun server(id: String, port: Int) =
        ProfileConfig(id = id, remark = id, protocol = "trojan", address = "127.0.0.1", port = port, password = "p")

    /** Stores [profiles], selects the first and connects it through the service. */
    private fun connect(vararg profiles: ProfileConfig): ServiceController<AlsaRixService> {
        // The first profile is selected before starting, so next-server steps begin from it.
        runBlocking { prefs.saveProfiles(profiles.toList()); prefs.setSelectedProfile(profiles[0].id) }
        VpnManager.startVpn(app, profiles[0])
        // startVpn only queues a service intent; nextStartedService takes that intent, and
        // Robolectric runs the service only when the controller is built and started here.
        val service = Robolectric.buildService(AlsaRixService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor("CONNECTED") { VpnManager.state.value == VpnState.CONNECTED }
        return service
    }

    private fun selected() = runBlocking { prefs.selectedProfileId.first() }

    /** The running core's SOCKS inbound; closing it is the core going down on its own. */
    private fun coreInbound(): ServerSocket {
        // Reads XrayCoreManager's private static controller by reflection (hence get(null)), then
        // the controller's inbound field.
        val controller = XrayCoreManager::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(null)
        return CoreController::class.java.getDeclaredField("inbound").apply { isAccessible = true }.get(controller) as ServerSocket
    }

    @Test fun nextServerFromTheNotificationThenSmartConnectLeavesADeadServer() {
        // Clears stored settings and sets VIP status to end one day from now.
        runBlocking { prefs.clearAll(); prefs.setVipUntil(System.currentTimeMillis() + 86_400_000) }
        val deadPort = ServerSocket(0).use { it.localPort }
        ServerSocket(0).use { live ->
            val service = connect(server("dead", deadPort), server("live", live.localPort))
            // Finds the action titled with notif_next_server on the latest notification and reuses
            // its intent for every switch.
            val next = shadowOf(nm).allNotifications.last().actions.single { it.title == app.getString(R.string.notif_next_server) }
            val nextIntent = shadowOf(next.actionIntent).savedIntent
            service.withIntent(nextIntent).startCommand(0, 2)
            waitFor("switched to live") { selected() == "live" && VpnManager.activeRemark.value == "live" }
            service.withIntent(nextIntent).startCommand(0, 3)
            // With two profiles, a second "next" wraps back to the first.
            waitFor("back on dead") { selected() == "dead" }

            // Smart connect probes the active server every 25 s; a dead one is left at once.
            runBlocking { prefs.setSmartConnect(true) }
            // The 35 s timeout covers one 25 s probe interval plus the switch itself.
            waitFor("smart switch", timeoutMs = 35_000) { selected() == "live" }
            assertEquals(VpnState.CONNECTED, VpnManager.state.value)
            // A next server the core refuses: the one in use is started again.
            runBlocking { prefs.saveProfiles(listOf(server("live", live.localPort), server("broken", 0))) }
            // The current inbound is kept so that a restart can be detected by the identity of the
            // new socket.
            val running = coreInbound()
            service.withIntent(nextIntent).startCommand(0, 4)
            // coreInbound() can throw while the core is between stop and start, so runCatching
            // turns that into a retry.
            waitFor("live restarted") { runCatching { coreInbound() }.getOrNull()?.let { it !== running } == true }
            assertEquals(listOf(VpnState.CONNECTED, "live"), listOf(VpnManager.state.value, selected()))
            // Calls onRevoke directly, as the system would when VPN permission is taken away.
            service.get().onRevoke()
            waitFor("revoked") { VpnManager.state.value == VpnState.DISCONNECTED }
        }
    }

    @Test fun crashedCoreIsRestartedOrAfterThreeFailedTriesTheTunnelStopsAndKillSwitchDropsIt() {
        // Battery saver is switched on here only so the mirroring check further down has something
        // to see.
        runBlocking { prefs.clearAll(); prefs.setKillSwitch(true); prefs.setBatterySaver(true) }
        ServerSocket(0).use { live ->
            var service = connect(server("live", live.localPort))
            val crashed = coreInbound()
            // Closing the inbound socket is how this test makes the core fail while the tunnel is
            // up.
            crashed.close()
            waitFor("core restarted") { XrayCoreManager.isRunning && runCatching { coreInbound() }.getOrNull()?.let { it !== crashed } == true }
            assertEquals(VpnState.CONNECTED, VpnManager.state.value)

            // The SOCKS port taken by another program: every restart fails and the tunnel stops.
            coreInbound().close()
            var taken: ServerSocket? = null
            // Retries until 10808, the SOCKS port, can be bound, while the core's retries race for
            // it; holding the port makes every later core start fail.
            waitFor("port taken") { taken = runCatching { ServerSocket(10808, 50, InetAddress.getByName("127.0.0.1")) }.getOrNull(); taken != null }
            // use closes the held port once the tunnel has stopped, so the reconnect below can
            // bind it again.
            taken.use { waitFor("stopped after the retries") { VpnManager.state.value == VpnState.DISCONNECTED } }

            // Kill switch (and the battery saver mirrored into the service): losing the last network drops the tunnel.
            service = connect(server("live", live.localPort))
            waitFor("settings mirrored") { service.get().killSwitchEnabled && service.get().batterySaver }
            // Reports a lost network to every registered network callback.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(7)) }
            // Runs main-looper tasks queued up to 1.5 s ahead, so delayed work posted on the main
            // thread gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
            waitFor("dropped") { VpnManager.state.value == VpnState.DISCONNECTED }
        }
    }

    @Test fun connectCountsTrafficThroughTheCoreAndDisconnectRecordsTheSession() {
        runBlocking { app.container.preferences.clearAll() }
        // The local server answers every request with 200 and a JSON body that gives the exit IP
        // and ISP.
        val exitIp = localServer { Triple(200, """{"ip":"127.0.0.1","connection":{"isp":"Loopback ISP"}}""", emptyMap()) }
        // Points the IP lookup at the local server; the property is cleared again in finally.
        System.setProperty("alsarix.ipinfo.url", "${exitIp.url}/")
        try {
            val server = ProfileConfig(id = "p1", remark = "Local", protocol = "vless", address = "127.0.0.1",
                port = exitIp.address.port, userId = "u")
            VpnManager.startVpn(app, server)
            val service = Robolectric.buildService(AlsaRixService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1)
            waitFor("CONNECTED") { VpnManager.state.value == VpnState.CONNECTED }
            val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
            // While connected, the first notification action is Disconnect.
            assertEquals(app.getString(R.string.disconnect), shown.actions.first().title)

            // The app is outside its own tunnel, so the connected exit-IP lookup goes through the
            // core's SOCKS inbound, and the core counts it.
            val info = runBlocking { IpInfoFetcher.fetch(connected = true) }
            assertEquals(listOf("127.0.0.1", "Loopback ISP"), listOf(info?.ip, info?.isp))
            // Waits until the polled counters show bytes both ways; a single snapshot could still
            // read zero.
            waitFor("traffic") { VpnManager.traffic.value.let { it.uploadTotal > 0 && it.downloadTotal > 0 } }
            val traffic = VpnManager.traffic.value

            VpnManager.stopVpn(app)
            // stopVpn queues a stop intent, which runs on the same controller as start id 2.
            service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
            waitFor("DISCONNECTED") { VpnManager.state.value == VpnState.DISCONNECTED }
            waitFor("session record") { runBlocking { prefs.sessions.first() }.isNotEmpty() }
            val record = runBlocking { prefs.sessions.first() }.single()
            assertEquals("Local", record.profileName)
            // Compared with >= because counting may continue after the snapshot was taken.
            assertTrue(record.uploadBytes >= traffic.uploadTotal && record.downloadBytes >= traffic.downloadTotal)
            // The daily totals hold exactly one session for this day.
            assertEquals(1, runBlocking { prefs.dailyTotals.first() }.single().sessions)
        } finally {
            exitIp.stop(0)
            System.clearProperty("alsarix.ipinfo.url")
        }
    }
}
