/*
 * Checks AppPreferences against a real DataStore under Robolectric: the values read on an empty
 * store, the capped session list and its day totals, the muted-room toggle, the clamp on auto-ping
 * minutes, and how a connection profile is written out. Every test writes only through
 * AppPreferences's own setters and reads each setting back as the first value of its flow.
 */
package com.alsarix.client.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ConnectionProfile
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.ui.theme.AppPalette
import com.alsarix.client.ui.theme.ThemeMode
import com.alsarix.client.util.JalaliDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stored settings and lists through the app's real DataStore. */
@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    private val prefs = AppPreferences(ApplicationProvider.getApplicationContext<Context>())

    // The DataStore outlives a test in this JVM, so each test starts from an empty store.
    @Before fun empty() = runBlocking { prefs.clearAll(); Unit }

    /**
     * Nothing is written before these reads, so they show what each flow emits on an empty store.
     */
    @Test fun defaultsAreTheOnesTheScreensAndServiceAssume() = runBlocking {
        assertEquals(
            listOf(true, true, false, false, false),
            listOf(prefs.blockAds.first(), prefs.blockUdp.first(), prefs.booster.first(), prefs.autoPing.first(),
                prefs.autoUpdateSubs.first()),
        )
        assertEquals(listOf(24, 0, 5, 127), listOf(prefs.subUpdateHours.first(), prefs.usageWarnedAt.first(),
            prefs.autoPingMinutes.first(), prefs.scheduleDays.first()))
        assertEquals(ConnectionMode.NORMAL, prefs.connectionMode.first())
        assertEquals(ThemeMode.SYSTEM, prefs.themeMode.first())
        assertEquals(AppPalette.VIOLET, prefs.palette.first())
        assertEquals(RoomSort.DEFAULT, prefs.roomSort.first())
    }

    @Test fun sessionsAreCappedAndFoldedIntoDayTotals() = runBlocking {
        val day = 1_710_900_000_000L
        // Session i ends i ms after day and records 100 bytes up and 200 + i bytes down, so all 61
        // sessions land on the same day key.
        repeat(61) { i -> prefs.addSession(SessionRecord(day - 60_000L * (i + 1), day + i, 100, 200 + i.toLong(), "s$i")) }
        val sessions = prefs.sessions.first()
        // 61 were added and 60 are kept, and the list now starts at s1 rather than s0.
        assertEquals(60, sessions.size)
        assertEquals("s1", sessions.first().profileName)
        // The day total still counts all 61 sessions, so the capped-off one is kept in it. Upload
        // is 61 × 100 = 6,100. Download is 61 × 200 + (0 + … + 60) = 12,200 + 1,830 = 14,030.
        val total = prefs.dailyTotals.first().single()
        assertEquals(JalaliDate.dayKey(day), total.day)
        assertEquals(61, total.sessions)
        assertEquals(6_100L, total.uploadBytes)
        assertEquals(61 * 200L + 60 * 61 / 2, total.downloadBytes)
    }

    @Test fun mutedRoomsToggleAndAutoPingMinutesAreClamped() = runBlocking {
        // r1 is toggled twice and r2 once, so only r2 stays muted.
        prefs.toggleMutedRoom("r1")
        prefs.toggleMutedRoom("r2")
        prefs.toggleMutedRoom("r1")
        assertEquals(setOf("r2"), prefs.mutedRooms.first())

        // A request for 5,000 minutes is stored as 2,880, so 2,880 is the upper bound.
        prefs.setAutoPing(true, 5000)
        assertEquals(2880, prefs.autoPingMinutes.first())
    }

    @Test fun applyingAConnectionProfileWritesItsEightSettings() = runBlocking {
        // The eight settings are mode, DNS, fragment, blockAds, blockUdp, iranDirect, MTU and
        // allowed apps. The app list is read back as a set.
        prefs.applyConnectionProfile(ConnectionProfile("p", "Games", ConnectionMode.GAMING, "1.1.1.1", fragment = true,
            blockAds = false, blockUdp = false, customMtu = 1280, iranDirect = true, allowedApps = listOf("x.y")))
        assertEquals(ConnectionMode.GAMING, prefs.connectionMode.first())
        assertEquals("1.1.1.1", prefs.dnsServers.first())
        assertEquals(listOf(true, false, false, true), listOf(prefs.fragment.first(), prefs.blockAds.first(),
            prefs.blockUdp.first(), prefs.iranDirect.first()))
        assertEquals(1280, prefs.customMtu.first())
        assertEquals(setOf("x.y"), prefs.allowedApps.first())
    }
}
