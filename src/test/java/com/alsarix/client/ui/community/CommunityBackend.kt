package com.alsarix.client.ui.community

import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

/** A community member made over plain HTTP, as another device would. */
class Member(val email: String, val name: String, val token: String)

/** The backend stand-in of the community tests (one per test class), and its members. */
class CommunityBackend {
    val backend = BackendStandIn()
    /** The stand-in's clock: never behind this machine's, a second on after each call made here, so posts keep their order. */
    private var now = System.currentTimeMillis()

    fun start() {
        backend.clock = { maxOf(now, System.currentTimeMillis()) }
        backend.start()
        System.setProperty("alsarix.api.url", backend.baseUrl)
    }

    fun stop() {
        backend.stop()
        System.clearProperty("alsarix.api.url")
    }

    /** A new account, by default joined to the community under a name of its own. */
    fun member(join: Boolean = true): Member {
        val id = "m${System.nanoTime()}"
        val token = call("POST", "app/auth/register", null, """{"email":"$id@test.io","password":"secret-pass"}""")
            .asJsonObject["accessToken"].asString
        if (join) call("POST", "app/community/join", token, """{"name":"$id"}""")
        return Member("$id@test.io", id, token)
    }

    /** One request to the stand-in as [token]'s member; the answer's data. */
    fun call(method: String, path: String, token: String?, body: String? = null): JsonElement {
        now = maxOf(now, System.currentTimeMillis()) + 1000
        val request = HttpRequest.newBuilder(URI.create("${backend.baseUrl}/api/v1/$path"))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json")
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        val text = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
        return JsonParser.parseString(text).asJsonObject.get("data")?.takeIf { !it.isJsonNull } ?: JsonObject()
    }

    /** [member] posts [body] in [room]; the message id. */
    fun post(member: Member, room: String, body: String) =
        call("POST", "app/community/rooms/$room/messages", member.token, """{"body":"$body"}""").asJsonObject["id"].asString

    /** The room's messages as [viewer] sees them. */
    fun messages(viewer: Member, room: String): List<JsonObject> =
        call("GET", "app/community/rooms/$room/messages", viewer.token).asJsonObject["messages"].asJsonArray.map { it.asJsonObject }
}

/** Signs the app in as [member] on clean preferences, after the app's start-up steps (which drop an unremembered session). */
fun XrayApplication.signIn(member: Member) = runBlocking {
    appScope.coroutineContext[Job]?.children?.forEach { it.join() }
    container.preferences.clearAll()
    container.preferences.saveTokensBlocking(member.token, member.token)
}
