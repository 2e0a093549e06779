/*
 * Exercises ChatViewModel without a screen. Messages, edits and read marks are made over HTTP as
 * members through CommunityBackend, while the app is signed in as me. Each test opens a room in
 * the model and waits with waitFor until its ui state shows the expected result. Opening the open
 * room again polls at once, which the sync test uses to pull in the changes made meanwhile.
 */
package com.alsarix.client.ui.community

import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import com.alsarix.client.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the room jobs rest on: sync merging, the missed count, the unread anchor and slow mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class ChatRulesTest {
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private val account = app.container.accountRepository
    /**
     * Property initialisers run in order, so the app is signed in as this member before the model
     * below is built.
     */
    private val me = community.member().also { app.signIn(it) }
    private val bob = community.member()
    /** Built as the app's ViewModel factory builds it. */
    private val model = ChatViewModel(app, account, app.container.preferences)

    private fun call(method: String, path: String, member: Member, body: String? = null) = community.call(method, path, member.token, body)
    private fun post(member: Member, room: String, body: String) = community.post(member, room, body)

    /** Opens [room] as the community screen hands it over (re-opening the open room polls at once). */
    private fun open(room: String) = runBlocking {
        // The rooms and the community state are fetched again from the repository on every call.
        model.open(account.communityRooms().getOrThrow().first { it.id == room }, account.communityState().getOrThrow())
    }

    private fun bodies() = model.ui.value.messages.map { it.body }

    @Test fun syncMergesChangesAndCountsOnlyNewMessagesFromOthersAsMissed() {
        val edited = post(bob, "general", "one")
        val removed = post(bob, "general", "two")
        open("general")
        waitFor("first page") { bodies().takeLast(2) == listOf("one", "two") }
        // Marks the user as scrolled away from the bottom, so later messages from others count as
        // missed.
        model.onScrollPosition(nearBottom = false)

        call("PATCH", "app/community/messages/$edited", bob, """{"body":"one, edited"}""")
        call("DELETE", "app/community/messages/$removed", bob)
        post(bob, "general", "three")
        post(me, "general", "mine, from another device")
        open("general")

        waitFor("merge") { bodies().takeLast(3) == listOf("one, edited", "three", "mine, from another device") }
        // Only "three" counts: the edit and the removal change existing lines, and the last line
        // is the user's own.
        assertEquals(1, model.ui.value.missedCount)
    }

    @Test fun roomOpensAtTheFirstMessageFromOthersAfterTheReadMark() {
        post(bob, "general", "read before")
        call("POST", "app/community/rooms/general/read", me)
        val first = post(bob, "general", "first unread")
        post(bob, "general", "second unread")
        open("general")

        // The anchor is the first message from others after the read mark, here "first unread",
        // not "second unread".
        waitFor("first page") { model.ui.value.anchorPending }
        assertEquals(first, model.ui.value.unreadAnchorId)
    }

    /**
     * The help room's slow mode holds the second send: nothing is added to the user's messages,
     * and the text stays in the draft.
     */
    @Test fun slowModeHoldsTheNextMessageUntilTheIntervalPassed() {
        open("help")
        waitFor("first page") { !model.ui.value.isLoading }
        model.onDraft("first")
        model.send()
        waitFor("delivery") { model.ui.value.messages.lastOrNull()?.isPending == false }

        model.onDraft("second")
        model.send()
        assertEquals(listOf("first"), model.ui.value.messages.filter { it.isMine }.map { it.body })
        assertEquals("second", model.ui.value.draft)
    }

    /**
     * One backend serves all tests of the class; each test makes fresh members on it.
     */
    companion object {
        private val community = CommunityBackend()
        @BeforeClass @JvmStatic fun start() = community.start()
        @AfterClass @JvmStatic fun stop() = community.stop()
    }
}
