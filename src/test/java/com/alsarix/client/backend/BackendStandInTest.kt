package com.alsarix.client.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stand-in answers a sign-up, a sign-in and the account call in the app's envelope, over plain HTTP. */
class BackendStandInTest {
    private val server = BackendStandIn().apply { start() }

    @After fun stop() = server.stop()

    private fun call(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, JsonObject> {
        val request = HttpRequest.newBuilder(URI.create("${server.baseUrl}/api/v1/$path"))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json")
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        return response.statusCode() to JsonParser.parseString(response.body()).asJsonObject
    }

    @Test fun registerThenSignInThenReadAccount() {
        call("POST", "app/auth/register", """{"email":"a@b.io","password":"secret-pass","displayName":"Ann"}""")
        assertEquals(401, call("POST", "app/auth/login", """{"identifier":"a@b.io","password":"wrong-pass"}""").first)
        val token = call("POST", "app/auth/login", """{"identifier":"A@b.io","password":"secret-pass"}""").second
            .getAsJsonObject("data")["accessToken"].asString
        assertEquals(401, call("GET", "app/me").first)
        val (status, me) = call("GET", "app/me", token = token)
        assertEquals(200, status)
        assertEquals("Ann", me.getAsJsonObject("data")["displayName"].asString)
    }
}
