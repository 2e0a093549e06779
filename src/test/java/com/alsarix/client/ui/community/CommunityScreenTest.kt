/*
 * Drives CommunityScreen through a member's jobs. Each test makes members over HTTP, signs the app
 * in as one of them with show, acts on screen, and then checks the backend's view through
 * community.call, messages or seen. Message actions go through act, which taps a bubble and picks
 * an entry in its sheet. Updates that arrive by polling are brought in by moving the main looper
 * on five seconds.
 */
package com.alsarix.client.ui.community

import android.content.ClipboardManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The community jobs as a member does them on CommunityScreen, with the backend stand-in behind. The screen is only
 * made taller, so lists are laid out whole (a wider one stalls dialogs with text fields under Robolectric).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class, qualifiers = "h2400dp")
class CommunityScreenTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    /**
     * JUnit builds a new instance for each test, so each test gets its own joined member here.
     */
    private val bob = community.member()

    /** Shows CommunityScreen signed in as [me]. */
    private fun show(me: Member): Member {
        app.signIn(me)
        compose.setContent { CommunityScreen() }
        return me
    }

    /**
     * With substring = true, a node whose text only contains [text] also counts.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onNode fails if more than one node matches, and hasClickAction leaves out plain labels that
     * show the same text.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Opens the room titled [title] from the room list. */
    private fun openRoom(title: String, waitFor: String) {
        waitForText(title)
        compose.onNodeWithText(title).performClick()
        // Waits for a message in the opened room, so the room has loaded before the test acts.
        waitForText(waitFor)
    }

    /** Taps [body]'s bubble (the last node showing it; a pinned bar comes first) and picks [action] in its sheet. */
    private fun act(body: String, action: String) {
        compose.onAllNodes(hasText(body)).onLast().performClick()
        click(action)
        compose.waitForIdle()
    }

    /**
     * The node's top edge in root coordinates, used to compare the order of rows on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun field() = compose.onNode(hasSetTextAction())
    private fun send() = compose.onNodeWithContentDescription("Send").performClick()

    /**
     * The member starts outside the community. Taking the other member's name is refused; the
     * member's own unused name is accepted, and the backend then reports it.
     */
    @Test fun acceptingTheRulesWithANameShowsTheRooms() {
        val me = show(community.member(join = false))
        waitForText("Community rules")
        field().performTextInput(bob.name)
        click("I agree to the community rules")
        click("Enter")
        waitForText("This name is taken")

        field().performTextReplacement(me.name)
        click("Enter")
        waitForText("General")
        val state = community.call("GET", "app/community/state", me.token).asJsonObject
        assertEquals(me.name, state["name"].asString)
    }

    @Test fun roomsAreMutedAndReorderedOnThisDevice() {
        show(community.member())
        waitForText("General")
        // The Mute button is picked inside the General row; exactly one Unmute afterwards shows
        // that only that room was muted.
        compose.onNode(hasContentDescription("Mute") and hasAnyAncestor(hasText("General"))).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Unmute")).fetchSemanticsNodes().size == 1 }

        click("Custom order")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Move down")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Move down") and hasAnyAncestor(hasText("General"))).performClick()
        // After Move down, Help sits above General. The mute is kept in preferences under the room
        // id "general".
        compose.waitUntil(10_000) { top("Help") < top("General") }
        runBlocking { assertEquals(setOf("general"), app.container.preferences.mutedRooms.first()) }
    }

    @Test fun chatSendsAReplyWithAMentionAndShowsOthersMessagesByPolling() {
        val me = show(community.member())
        val hello = community.post(bob, "general", "hello from bob")
        openRoom("General", "hello from bob")

        // A blank message cannot be sent.
        field().performTextInput("   ")
        compose.onNodeWithContentDescription("Send").assertIsNotEnabled()

        act("hello from bob", "Reply")
        waitForText("Replying to ${bob.name}")
        // Typing @ with the first four letters of the name brings up a suggestion, and clicking it
        // completes the mention.
        field().performTextReplacement("thanks @${bob.name.take(4)}")
        click("@${bob.name}")
        send()
        waitForText("thanks @${bob.name}")
        // Waits until the backend holds the reply. The last message then points back to the
        // greeting, and the other member has exactly one mention.
        compose.waitUntil(10_000) { community.messages(me, "general").any { it["body"].asString == "thanks @${bob.name}" } }
        val sent = community.messages(me, "general").last()
        assertEquals(hello, sent["replyTo"].asJsonObject["id"].asString)
        val mention = community.call("GET", "app/community/mentions", bob.token).asJsonArray.single().asJsonObject
        assertEquals("MENTION", mention["kind"].asString)

        community.post(bob, "general", "a new one from bob")
        // Moves the main looper on five seconds so the next poll runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        waitForText("a new one from bob")
    }

    @Test fun scrollingToTheTopLoadsTheOlderPage() {
        show(community.member())
        repeat(31) { community.post(bob, "general", "page line $it") }
        openRoom("General", "page line 30")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        waitForText("page line 0")
    }

    @Test fun channelShowsTheStaffsPosts() {
        show(community.member())
        // Only staff posts show in the News channel, so the poster is made staff first.
        community.backend.makeStaff(bob.email)
        community.post(bob, "news", "servers updated tonight")
        openRoom("News", "servers updated tonight")
    }

    @Test fun ownMessageIsEditedThenDeleted() {
        val me = show(community.member())
        val id = community.post(me, "general", "my first try")
        openRoom("General", "my first try")

        // Edit puts the text back in the field; sending saves the change, and the bubble shows the
        // edited mark.
        act("my first try", "Edit")
        field().performTextReplacement("my second try")
        send()
        waitForText("edited")
        assertEquals("my second try", seen(me, id)["body"].asString)

        // The sheet's action and the confirm dialog's button share a label.
        act("my second try", "Delete for everyone")
        click("Delete for everyone")
        compose.waitUntil(10_000) { community.messages(me, "general").none { it["id"].asString == id } }
    }

    @Test fun othersMessageIsReactedToReportedCopiedPinnedAndHiddenForMe() {
        val me = show(community.member())
        val id = community.post(bob, "general", "bob says hi")
        openRoom("General", "bob says hi")

        act("bob says hi", "React")
        click("👍")
        compose.waitUntil(10_000) { seen(me, id)["reactions"].asJsonArray.any { it.asJsonObject["mine"].asBoolean } }

        act("bob says hi", "Report")
        // The report reason is typed into the field inside the dialog.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("spam")
        click("Report")
        compose.waitUntil(10_000) { seen(me, id)["reported"].asBoolean }

        act("bob says hi", "Copy")
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals("bob says hi", clipboard.primaryClip!!.getItemAt(0).text)
        // Pinning for me adds a "My pins" bar; unpinning removes it again.
        act("bob says hi", "Pin for me")
        waitForText("My pins")
        act("bob says hi", "Unpin for me")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("My pins")).fetchSemanticsNodes().isEmpty() }

        // Hidden only on this screen: the backend still returns the message with its body.
        act("bob says hi", "Hide for me")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("bob says hi")).fetchSemanticsNodes().isEmpty() }
        assertEquals("bob says hi", seen(me, id)["body"].asString)
    }

    @Test fun staffPinsDeletesRestoresAndBlocks() {
        val me = community.member()
        community.backend.makeStaff(me.email)
        show(me)
        val id = community.post(bob, "general", "off topic")
        openRoom("General", "off topic")

        // Pinning for everyone shows a pinned bar, which is why act taps the last node with the
        // text.
        act("off topic", "Pin for everyone")
        waitForText("Pinned message")
        assertTrue(seen(me, id)["pinned"].asBoolean)

        // The block takes a duration first (one hour), then a confirm button with the action's
        // label.
        act("off topic", "Block member")
        click("1 hour")
        click("Block member")
        compose.waitUntil(10_000) { community.call("GET", "app/community/state", bob.token).asJsonObject["blocked"].asBoolean }

        act("off topic", "Delete message")
        click("Delete message")
        compose.waitUntil(10_000) { seen(me, id)["deleted"].asBoolean }
        // The next poll brings the removed line back to staff, who may restore it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        waitForText("off topic")
        act("off topic", "Restore message")
        compose.waitUntil(10_000) { !seen(me, id)["deleted"].asBoolean }
    }

    @Test fun memberProfileIsViewedAndTheMemberBlocked() {
        val me = community.member()
        // The read mark is set before the post, so the room opens with the unread divider above
        // it.
        community.call("POST", "app/community/rooms/general/read", me.token)
        community.post(bob, "general", "look at my profile")
        show(me)
        openRoom("General", "look at my profile")
        waitForText("Unread messages")

        act("look at my profile", "View profile")
        waitForText("Messages")
        click("Block")
        compose.waitUntil(10_000) {
            community.call("GET", "app/community/me/blocks", me.token).asJsonArray.any { it.asJsonObject["name"].asString == bob.name }
        }
    }

    @Test fun roomListShowsMentionsAndWhoIsOnlineAndSettingsHidePresenceAndUnblock() {
        val me = community.member()
        // The other member mentions the user, and the user blocks that member before the screen
        // mounts; the list then shows both the mention and an online count.
        community.call("POST", "app/community/rooms/general/messages", bob.token, """{"body":"hi @${me.name}","mentions":["${me.name}"]}""")
        community.call("POST", "app/community/members/${bob.name}/block", me.token)
        show(me)
        waitForText("${bob.name} mentioned you · General")
        waitForText(" online", substring = true)

        compose.onNodeWithContentDescription("Community settings").performClick()
        // The settings' only toggle hides the user's presence, which the backend then reports as
        // not visible.
        compose.onNode(isToggleable()).performClick()
        click("Unblock")
        compose.waitUntil(10_000) { community.call("GET", "app/community/me/blocks", me.token).asJsonArray.isEmpty }
        waitForText("You haven't blocked anyone.")
        assertFalse(community.call("GET", "app/community/online", me.token).asJsonObject["visible"].asBoolean)
        click("Close")
        // With presence hidden, the online count disappears once the settings close.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(" online", substring = true)).fetchSemanticsNodes().isEmpty() }

        // Tapping the mention opens General, where the mentioning message shows.
        click("${bob.name} mentioned you · General")
        waitForText("hi @${me.name}")
    }

    /** The message [id] in general as [viewer] sees it. */
    private fun seen(viewer: Member, id: String) = community.messages(viewer, "general").single { it["id"].asString == id }

    /**
     * One backend serves all tests of the class; each test makes fresh members on it.
     */
    companion object {
        private val community = CommunityBackend()
        @BeforeClass @JvmStatic fun start() = community.start()
        @AfterClass @JvmStatic fun stop() = community.stop()
    }
}
