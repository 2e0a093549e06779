package com.alsarix.client.service

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.localServer
import com.alsarix.client.url
import com.alsarix.client.util.IpInfoFetcher
import com.alsarix.client.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnServicePathTest {

    @Test fun connectCountsTrafficThroughTheCoreAndDisconnectRecordsTheSession() {
        val app = ApplicationProvider.getApplicationContext<XrayApplication>()
        ShadowVpnService.setPrepareResult(null)
        VpnManager.setState(VpnState.DISCONNECTED) // VpnManager is a singleton: drop another test's session and traffic
        runBlocking { app.container.preferences.clearAll() }
        val exitIp = localServer { Triple(200, """{"ip":"127.0.0.1","connection":{"isp":"Loopback ISP"}}""", emptyMap()) }
        System.setProperty("alsarix.ipinfo.url", "${exitIp.url}/")
        try {
            val server = ProfileConfig(id = "p1", remark = "Local", protocol = "vless", address = "127.0.0.1",
                port = exitIp.address.port, userId = "u")
            VpnManager.startVpn(app, server)
            val service = Robolectric.buildService(AlsaRixService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1)
            waitFor("CONNECTED") { VpnManager.state.value == VpnState.CONNECTED }
            val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
            assertEquals(app.getString(R.string.disconnect), shown.actions.first().title)

            // The app is outside its own tunnel, so the connected exit-IP lookup goes through the
            // core's SOCKS inbound, and the core counts it.
            val info = runBlocking { IpInfoFetcher.fetch(connected = true) }
            assertEquals(listOf("127.0.0.1", "Loopback ISP"), listOf(info?.ip, info?.isp))
            waitFor("traffic") { VpnManager.traffic.value.let { it.uploadTotal > 0 && it.downloadTotal > 0 } }
            val traffic = VpnManager.traffic.value

            VpnManager.stopVpn(app)
            service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
            waitFor("DISCONNECTED") { VpnManager.state.value == VpnState.DISCONNECTED }
            val prefs = app.container.preferences
            waitFor("session record") { runBlocking { prefs.sessions.first() }.isNotEmpty() }
            val record = runBlocking { prefs.sessions.first() }.single()
            assertEquals("Local", record.profileName)
            assertTrue(record.uploadBytes >= traffic.uploadTotal && record.downloadBytes >= traffic.downloadTotal)
            assertEquals(1, runBlocking { prefs.dailyTotals.first() }.single().sessions)
        } finally {
            exitIp.stop(0)
            System.clearProperty("alsarix.ipinfo.url")
        }
    }
}
