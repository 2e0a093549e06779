/*
 * Drives ServerListScreen in two flows. In the first, links pasted from the clipboard become
 * profiles, which are then selected, renamed, categorised, filtered, shared and deleted through
 * each row's actions menu. In the second, one server and then all servers are pinged, the
 * unreachable one is removed and auto-ping is turned on. Results are checked against the stored
 * prefs and polled with waitFor, since the writes land after the taps.
 */
package com.alsarix.client.ui.servers

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.alsarix.client.R
import com.alsarix.client.service.ShadowVpnBuilder
import com.alsarix.client.ui.VpnScreenTest
import com.alsarix.client.waitFor
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J4 (paste), J6, J7 and the server QR of J22 on the server list. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ServerListScreenTest : VpnScreenTest() {

    /**
     * Reads the stored profile list once, blocking. Its order is the order the checks below rely
     * on: Alpha, or its rename, comes first and Beta second.
     */
    private fun profiles() = runBlocking { prefs.profiles.first() }

    /**
     * Opens the actions menu of the given row, counted in screen order by the menu's content
     * description, and taps the item with the given string resource. Row 0 is the top row.
     */
    private fun rowMenu(row: Int, item: Int) {
        compose.onAllNodesWithContentDescription(str(R.string.config_actions))[row].performClick()
        compose.onNodeWithText(str(item)).performClick()
    }

    @Test fun pastedLinksAreSelectedEditedCategorisedSharedAndDeleted() {
        // Two trojan links separated by a newline, so one paste adds two profiles.
        app.getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("", "trojan://pw@10.0.0.1:443#Alpha\ntrojan://pw@10.0.0.2:443#Beta"))
        compose.setContent { ServerListScreen() }
        compose.onNodeWithContentDescription(str(R.string.paste_clipboard)).performClick()
        waitForText(str(R.string.msg_configs_added, 2))
        waitForText("Beta")

        compose.onNodeWithText("Beta").performClick()
        // profiles()[1] is Beta, the second pasted link.
        waitFor("Beta selected") { runBlocking { prefs.selectedProfileId.first() } == profiles()[1].id }

        rowMenu(0, R.string.edit)
        // Picks the editable field that holds Alpha, which is the name field of the edit dialog.
        compose.onNode(hasSetTextAction() and hasText("Alpha")).performTextReplacement("Gamma")
        compose.onNodeWithText(str(R.string.save)).performClick()
        waitForText("Gamma")
        assertEquals(listOf("Gamma", "Beta"), profiles().map { it.remark })

        rowMenu(0, R.string.cat_assign)
        compose.onNode(hasText(str(R.string.cat_game)) and hasAnyAncestor(isPopup())).performClick()
        // The category map must hold exactly one value, the game category, which was given to the
        // top row.
        waitFor("category") { runBlocking { prefs.configCategories.first() }.values.toList() == listOf(str(R.string.cat_game)) }
        // Filtering by the game category hides Beta, which has no category; cat_all then shows
        // every row again.
        compose.onNodeWithText(str(R.string.cat_game)).performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Beta")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(str(R.string.cat_all)).performClick()

        rowMenu(0, R.string.share)
        // Share shows the link as it was pasted, still ending in #Alpha, even though the remark is
        // now Gamma.
        compose.onNodeWithText("trojan://pw@10.0.0.1:443#Alpha").assertExists()
        // The close text may match outside the dialog too, so the dialog ancestor narrows the
        // match to one node.
        compose.onNode(hasText(str(R.string.close)) and hasAnyAncestor(isDialog())).performClick()

        rowMenu(0, R.string.delete)
        // The second delete tap is the confirmation.
        compose.onNodeWithText(str(R.string.delete)).performClick()
        waitFor("deleted") { profiles().map { it.remark } == listOf("Beta") }
    }

    @Test fun pingOneAndAllThenRemoveTheDeadAndSetAutoPing() {
        // Binds port 0 to get a free port and closes it at once, so Dead points at a port with
        // nothing listening.
        val deadPort = ServerSocket(0).use { it.localPort }
        seed(server("live", "Live"), server("dead", "Dead", deadPort))
        compose.setContent { ServerListScreen() }
        waitForText("Dead")
        // Pings only the first row; a " ms" text appears once a delay is measured.
        compose.onAllNodesWithContentDescription(str(R.string.ping))[0].performClick()
        waitForText(" ms", substring = true)

        compose.onNodeWithText(str(R.string.ping_all)).performClick()
        // Pinging all marks Dead as timed out and then offers to clean out the dead servers.
        waitForText(str(R.string.ping_timeout))
        waitForText(str(R.string.clean_dead))
        compose.onNodeWithText(str(R.string.clean_yes)).performClick()
        waitFor("dead removed") { profiles().map { it.id } == listOf("live") }
        // The server that is left keeps a positive measured ping.
        assertTrue(profiles().single().ping > 0)

        // onNode fails unless exactly one node matches, so the auto-ping switch is the only
        // toggleable node on screen. Its interval choice is enabled once the switch is on.
        compose.onNode(isToggleable()).performClick()
        waitForNode(hasText("5 ${str(R.string.minutes_suffix)}") and isEnabled())
        // Opens the interval menu at its 5-minute value and picks 15.
        compose.onNodeWithText("5 ${str(R.string.minutes_suffix)}").performClick()
        compose.onNodeWithText("15 ${str(R.string.minutes_suffix)}").performClick()
        waitFor("auto-ping every 15 min") { runBlocking { prefs.autoPing.first() && prefs.autoPingMinutes.first() == 15 } }
    }
}
