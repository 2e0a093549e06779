package com.alsarix.client.ui.community

import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import com.alsarix.client.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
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
    private val me = member().also { app.container.preferences.saveTokensBlocking(it, it) }
    private val bob = member()
    /** Built as the app's ViewModel factory builds it. */
    private val model = ChatViewModel(app, account, app.container.preferences)

    /** A new member who joined the community, over plain HTTP; their access token. */
    private fun member(): String {
        val id = System.nanoTime()
        val token = call("POST", "app/auth/register", null, """{"email":"m$id@test.io","password":"secret-pass"}""")
        call("POST", "app/community/join", token["accessToken"].asString, """{"name":"m$id"}""")
        return token["accessToken"].asString
    }

    /** One request to the stand-in, a second later on its clock (never behind this machine's); the answer's data. */
    private fun call(method: String, path: String, token: String?, body: String? = null): JsonObject {
        now = maxOf(now, System.currentTimeMillis()) + 1000
        val request = HttpRequest.newBuilder(URI.create("${backend.baseUrl}/api/v1/$path"))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json")
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        val text = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
        return JsonParser.parseString(text).asJsonObject.getAsJsonObject("data") ?: JsonObject()
    }

    private fun post(token: String, room: String, body: String) =
        call("POST", "app/community/rooms/$room/messages", token, """{"body":"$body"}""")["id"].asString

    /** Opens [room] as the community screen hands it over (re-opening the open room polls at once). */
    private fun open(room: String) = runBlocking {
        model.open(account.communityRooms().getOrThrow().first { it.id == room }, account.communityState().getOrThrow())
    }

    private fun bodies() = model.ui.value.messages.map { it.body }

    @Test fun syncMergesChangesAndCountsOnlyNewMessagesFromOthersAsMissed() {
        val edited = post(bob, "general", "one")
        val removed = post(bob, "general", "two")
        open("general")
        waitFor("first page") { bodies().takeLast(2) == listOf("one", "two") }
        model.onScrollPosition(nearBottom = false)

        call("PATCH", "app/community/messages/$edited", bob, """{"body":"one, edited"}""")
        call("DELETE", "app/community/messages/$removed", bob)
        post(bob, "general", "three")
        post(me, "general", "mine, from another device")
        open("general")

        waitFor("merge") { bodies().takeLast(3) == listOf("one, edited", "three", "mine, from another device") }
        assertEquals(1, model.ui.value.missedCount)
    }

    @Test fun roomOpensAtTheFirstMessageFromOthersAfterTheReadMark() {
        post(bob, "general", "read before")
        call("POST", "app/community/rooms/general/read", me)
        val first = post(bob, "general", "first unread")
        post(bob, "general", "second unread")
        open("general")

        waitFor("first page") { model.ui.value.anchorPending }
        assertEquals(first, model.ui.value.unreadAnchorId)
    }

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

    companion object {
        private val backend = BackendStandIn()
        /** The stand-in's clock, moved on by each test call, so times keep their order across the tests. */
        private var now = System.currentTimeMillis()

        @BeforeClass @JvmStatic fun start() {
            backend.clock = { now }
            backend.start()
            System.setProperty("alsarix.api.url", backend.baseUrl)
        }

        @AfterClass @JvmStatic fun stop() {
            backend.stop()
            System.clearProperty("alsarix.api.url")
        }
    }
}
