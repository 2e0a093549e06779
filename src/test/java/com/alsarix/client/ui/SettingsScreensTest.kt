/*
 * Compose UI tests, built on VpnScreenTest, for four settings screens. They save, apply and delete
 * a connection profile; arm, re-arm at boot and fire schedule alarms; pass a ticked app to the VPN
 * builder; and store the app toggles. Each test drives its screen through node text taken from
 * string resources. It then checks stored preferences, the AlarmManager shadow or what
 * ShadowVpnBuilder last recorded.
 */
package com.alsarix.client.ui

import android.app.AlarmManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.alsarix.client.R
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.service.ConnectionScheduler
import com.alsarix.client.service.ScheduleReceiver
import com.alsarix.client.service.ShadowVpnBuilder
import com.alsarix.client.service.VpnManager
import com.alsarix.client.ui.appsettings.AppSettingsScreen
import com.alsarix.client.ui.approuting.SplitScreen
import com.alsarix.client.ui.connprofiles.ConnectionProfilesScreen
import com.alsarix.client.ui.schedule.ScheduleScreen
import com.alsarix.client.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J16 connection profiles, J17 schedule, J19 split tunnelling, J21 app settings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SettingsScreensTest : VpnScreenTest() {

    @Test fun connectionProfileIsSavedAppliedAndDeleted() {
        // These values are what the saved profile should capture.
        runBlocking { prefs.setConnectionMode(ConnectionMode.GAMING); prefs.setDnsServers("9.9.9.9") }
        compose.setContent { ConnectionProfilesScreen() }
        compose.onNodeWithText(str(R.string.connprofiles_save)).performClick()
        compose.onNodeWithText(str(R.string.connprofiles_name)).performTextInput("Work")
        compose.onNodeWithText(str(R.string.save)).performClick()
        waitForText("Work")
        // The profile summary shows the mode label and the DNS servers joined by " · ".
        waitForText("${str(R.string.mode_gaming)} · 9.9.9.9")

        // Changes both settings, so that applying the profile visibly restores GAMING and 9.9.9.9.
        runBlocking { prefs.setConnectionMode(ConnectionMode.NORMAL); prefs.setDnsServers("") }
        compose.onNodeWithText(str(R.string.connprofiles_apply)).performClick()
        waitForText(str(R.string.connprofiles_applied, "Work"))
        assertEquals(ConnectionMode.GAMING to "9.9.9.9", runBlocking { prefs.connectionMode.first() to prefs.dnsServers.first() })

        compose.onNodeWithText(str(R.string.connprofiles_delete)).performClick()
        waitForText(str(R.string.connprofiles_empty_title))
    }

    @Test fun scheduleArmsBothAlarmsReArmsThemAtBootAndTheConnectAlarmConnects() {
        runBlocking {
            // Starts the schedule disabled, with 07:00 and 23:00 given as minutes since midnight
            // and day mask 0, which nextTrigger treats as every day.
            prefs.setSchedule(false, 7 * 60, 23 * 60, 0)
            prefs.setVipUntil(System.currentTimeMillis() + 86_400_000)
        }
        // A stored, selected server lets the connect alarm start the service.
        seed(server("p1", "Local"))
        compose.setContent { ScheduleScreen() }
        waitForText("07:00")
        compose.onNodeWithText(str(R.string.schedule_enable)).performClick()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Enabling the schedule arms one connect alarm and one disconnect alarm.
        waitFor("two alarms") { alarms.scheduledAlarms.size == 2 }
        val actions = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action }
        assertEquals(setOf(ConnectionScheduler.ACTION_CONNECT, ConnectionScheduler.ACTION_DISCONNECT), actions.toSet())
        // Cancels both alarms, so the boot broadcast alone has to arm them again from the stored
        // schedule.
        ConnectionScheduler.cancel(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ScheduleReceiver::class.java))
        waitFor("re-armed at boot") { alarms.scheduledAlarms.size == 2 }

        // Fires the connect PendingIntent at once instead of waiting for its time.
        alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == ConnectionScheduler.ACTION_CONNECT }.operation!!.send()
        // peekNextStartedService leaves the intent queued; only its START action is checked.
        waitFor("scheduled connect") { shadowOf(app).peekNextStartedService()?.action == "com.alsarix.client.action.START" }
    }

    @Test fun splitTunnellingHandsTheTickedAppToTheVpnBuilder() {
        val pkg = "org.example.browser"
        // Registers a launcher activity, so that the split screen lists the package as "Browser".
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply {
                nonLocalizedLabel = "Browser"
                activityInfo = ActivityInfo().apply {
                    packageName = pkg
                    name = "$pkg.Main"
                    applicationInfo = ApplicationInfo().apply { packageName = pkg }
                }
            },
        )
        compose.setContent { SplitScreen() }
        waitForText("Browser")
        compose.onNodeWithText("Browser").performClick()
        // The summary text counts one selected app after the tap.
        waitForText(str(R.string.split_some_selected, 1))

        VpnManager.startVpn(app, server("p1", "Local"))
        val service = runStartedService()
        waitForState(VpnState.CONNECTED)
        // The builder's allowed list holds exactly the ticked package, which shows the screen's
        // choice reaches the VPN service.
        assertEquals(listOf(pkg), ShadowVpnBuilder.last!!.allowed)
        VpnManager.stopVpn(app)
        // Runs the queued stop intent on the same controller used for the start.
        runStartedService(service)
        waitForState(VpnState.DISCONNECTED)
    }

    @Test fun appSettingsTogglesAreStored() {
        compose.setContent { AppSettingsScreen() }
        waitForText(str(R.string.setting_smart_suggest))
        // Taps the first three toggles; the wait below then needs all three stored values to be
        // false.
        repeat(3) { compose.onAllNodes(isToggleable())[it].performClick() }
        waitFor("all three off") {
            runBlocking { listOf(prefs.soundEnabled.first(), prefs.usageAlerts.first(), prefs.smartSuggest.first()) } ==
                listOf(false, false, false)
        }
        // No node shows the app lock setting text on this screen.
        compose.onAllNodesWithText(str(R.string.setting_app_lock)).fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }
}
