package com.alsarix.client.util

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Measures download and upload speed against a speed-test host: GET `<host>/__down?bytes=N` and
 * POST to `<host>/__up`. The host is the setting `alsarix.speedtest.url` (a JVM system property),
 * SPEED_TEST_URL by default.
 */
object SpeedTester {

    private const val SPEED_TEST_URL = "https://speed.cloudflare.com"
    private const val DOWNLOAD_BYTES = 10_000_000L
    private const val UPLOAD_BYTES = 4_000_000L
    private const val CHUNK = 64 * 1024

    /** Megabits per second each way. */
    data class Result(val downloadMbps: Double, val uploadMbps: Double)

    /**
     * Runs the download then the upload, reporting progress 0..1; null when either failed.
     * [viaVpn] sends it through the core's local SOCKS inbound (the app is outside its own tunnel).
     */
    suspend fun run(viaVpn: Boolean, onProgress: (Float) -> Unit): Result? = withContext(Dispatchers.IO) {
        runCatching {
            val host = System.getProperty("alsarix.speedtest.url", SPEED_TEST_URL).trimEnd('/')
            val client = IpInfoFetcher.client(viaVpn, timeoutSeconds = 20)
            onProgress(0f)
            val downStart = System.nanoTime()
            var received = 0L
            client.newCall(Request.Builder().url("$host/__down?bytes=$DOWNLOAD_BYTES").build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val source = response.body!!.byteStream()
                val buf = ByteArray(CHUNK)
                while (true) {
                    val n = source.read(buf)
                    if (n < 0) break
                    received += n
                    onProgress(0.5f * (received.toFloat() / DOWNLOAD_BYTES).coerceAtMost(1f))
                }
            }
            val down = mbps(received, System.nanoTime() - downStart)
            val body = object : RequestBody() {
                override fun contentType() = "application/octet-stream".toMediaType()
                override fun contentLength() = UPLOAD_BYTES
                override fun writeTo(sink: BufferedSink) {
                    val chunk = ByteArray(CHUNK)
                    var sent = 0L
                    while (sent < UPLOAD_BYTES) {
                        val n = minOf(CHUNK.toLong(), UPLOAD_BYTES - sent).toInt()
                        sink.write(chunk, 0, n)
                        sent += n
                        onProgress(0.5f + 0.5f * (sent.toFloat() / UPLOAD_BYTES))
                    }
                }
            }
            val upStart = System.nanoTime()
            client.newCall(Request.Builder().url("$host/__up").post(body).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            }
            val up = mbps(UPLOAD_BYTES, System.nanoTime() - upStart)
            onProgress(1f)
            Result(downloadMbps = down, uploadMbps = up)
        }.getOrNull()
    }

    private fun mbps(bytes: Long, nanos: Long): Double = bytes * 8.0 / 1_000_000.0 / (nanos.coerceAtLeast(1) / 1e9)
}
