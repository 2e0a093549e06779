package com.alsarix.client.util

import com.alsarix.client.core.AppConfig
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Looks up the public (exit) IP and its ISP. The app itself is left out of its own tunnel, so
 * while connected the lookup goes through the core's local SOCKS inbound to see the VPN's exit.
 * The lookup URL is the setting `alsarix.ipinfo.url` (a JVM system property), AppConfig.IP_INFO_URL by default.
 */
object IpInfoFetcher {

    data class IpInfo(val ip: String?, val isp: String?)

    /** Null when the lookup failed. */
    suspend fun fetch(connected: Boolean): IpInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val url = System.getProperty("alsarix.ipinfo.url", AppConfig.IP_INFO_URL)
            client(connected).newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val json = JSONObject(response.body?.string().orEmpty())
                if (!json.optBoolean("success", true)) return@use null
                val isp = json.optJSONObject("connection")?.let { it.optString("isp").ifBlank { it.optString("org") } }
                    ?: json.optString("isp")
                IpInfo(ip = json.optString("ip").ifBlank { null }, isp = isp.ifBlank { null })
            }
        }.getOrNull()
    }

    /** A client that goes direct, or through the local SOCKS inbound while [connected]. */
    internal fun client(connected: Boolean, timeoutSeconds: Long = 10): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .apply {
            if (connected) {
                proxy(Proxy(Proxy.Type.SOCKS, InetSocketAddress(AppConfig.LOOPBACK, AppConfig.SOCKS_PORT)))
            }
        }
        .build()
}
