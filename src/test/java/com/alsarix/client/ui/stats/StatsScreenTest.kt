/*
 * Tests StatsScreen and MonthlyReportScreen against two sessions stored relative to the current
 * clock, plus a speed test run while connected.
 */
package com.alsarix.client.ui.stats

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.alsarix.client.R
import com.alsarix.client.data.model.SessionRecord
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.service.ShadowVpnBuilder
import com.alsarix.client.service.VpnManager
import com.alsarix.client.ui.VpnScreenTest
import com.alsarix.client.util.Formatters
import com.alsarix.client.util.JalaliDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J11 (history, totals, chart, recap, clear, speed test) and J12 (monthly report). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class StatsScreenTest : VpnScreenTest() {
    /**
     * Taken once per test instance, so both stored sessions end at the same instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * Sessions of 1,800,000 and 600,000 ms carry 1,000,000 + 3,000,000 and 400,000 + 600,000
     * bytes, giving 5,000,000 bytes over 2,400,000 ms in total. The second session has no profile
     * name.
     */
    private fun record() = runBlocking {
        prefs.addSession(SessionRecord(now - 1_800_000, now, 1_000_000, 3_000_000, "Alpha"))
        prefs.addSession(SessionRecord(now - 600_000, now, 400_000, 600_000, ""))
    }

    /**
     * Scrolls the screen's one scrollable container until a node with the text is in view. It
     * fails if there is not exactly one scrollable node.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test fun historyTotalsChartAndRecapThenClearHistory() {
        record()
        compose.setContent { StatsScreen() }
        waitForText(Formatters.bytes(5_000_000))
        waitForText(Formatters.duration(2_400_000))
        compose.onNodeWithText(str(R.string.stats_week_usage)).assertExists()
        scrollTo(str(R.string.recap_title))
        scrollTo("Alpha")
        // The unnamed session is listed under the default session label.
        compose.onNodeWithText(str(R.string.stats_session_default)).assertExists()

        compose.onNodeWithText(str(R.string.stats_clear)).performClick()
        // dialog_ok confirms the clearing.
        compose.onNodeWithText(str(R.string.dialog_ok)).performClick()
        scrollTo(str(R.string.stats_empty_title))
        assertTrue(runBlocking { prefs.sessions.first() }.isEmpty())
    }

    @Test fun speedTestRunsThroughTheTunnelAgainstTheSpeedHost() {
        // Connects through VpnManager directly instead of a UI tap.
        VpnManager.startVpn(app, server("p1", "Local"))
        val service = runStartedService()
        waitForState(VpnState.CONNECTED)
        compose.setContent { StatsScreen() }
        scrollTo(str(R.string.speedtest_start))
        compose.onNodeWithText(str(R.string.speedtest_start)).performClick()
        waitForText(str(R.string.speedtest_upload))
        // Reaching the upload label without the failure text means the earlier phase finished
        // without an error.
        compose.onNodeWithText(str(R.string.speedtest_failed)).assertDoesNotExist()
        VpnManager.stopVpn(app)
        runStartedService(service)
        waitForState(VpnState.DISCONNECTED)
    }

    @Test fun monthlyReportShowsThisMonthsRecordedTraffic() {
        record()
        compose.setContent { MonthlyReportScreen() }
        waitForText(Formatters.bytes(5_000_000))
        val month = JalaliDate.of(now)
        // The month name is looked up by resource name, month_ plus the Jalali month number.
        val name = str(app.resources.getIdentifier("month_${month.month}", "string", app.packageName))
        // The year goes through Formatters.count, so it is expected in the locale's digits.
        compose.onNodeWithText(str(R.string.report_month_year, name, Formatters.count(month.year))).assertExists()
        // The count of 2 matches the two recorded sessions.
        compose.onNodeWithText(Formatters.count(2)).assertExists()
    }
}
