package com.alsarix.client

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.robolectric.shadows.ShadowLooper

/** Waits (running the main looper) until [check] holds; fails after 30 s. */
fun waitFor(what: String, check: () -> Boolean) {
    val until = System.currentTimeMillis() + 30_000
    while (!check()) {
        check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** A local HTTP server answering every GET with [answer]'s (status, body, headers); stop it after use. */
fun localServer(answer: (path: String) -> Triple<Int, String, Map<String, String>>): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val (status, body, headers) = answer(ex.requestURI.path)
            headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            ex.close()
        }
        start()
    }

val HttpServer.url get() = "http://127.0.0.1:${address.port}"
