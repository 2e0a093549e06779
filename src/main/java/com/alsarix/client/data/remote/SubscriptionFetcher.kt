package com.alsarix.client.data.remote

import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.parser.ConfigParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a subscription: its body (base64 or plain config links) parsed by [ConfigParser],
 * and the usage quota from the `subscription-userinfo` header.
 */
class SubscriptionFetcher {

    /** What one fetch brought: the servers, each tagged with the subscription id, and the quota if sent. */
    data class Fetched(
        val profiles: List<ProfileConfig>,
        val userInfo: SubscriptionUserInfo?,
    )

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    suspend fun fetch(url: String, subscriptionId: String): Result<Fetched> = withContext(Dispatchers.IO) {
        runCatching {
            require(url.isNotBlank()) { "Subscription link is empty" }
            // Panels choose the body format by user agent; this one gets plain config links.
            val request = Request.Builder().url(url.trim()).header("User-Agent", "v2rayNG/1.8.19").build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                val profiles = ConfigParser.parseSubscription(response.body?.string().orEmpty())
                    .map { it.copy(subscriptionId = subscriptionId) }
                Fetched(profiles, parseUserInfo(response.header("subscription-userinfo")))
            }
        }
    }

    /** "upload=1; download=2; total=3; expire=4" -> quota; null when the header is absent or has none of them. */
    private fun parseUserInfo(header: String?): SubscriptionUserInfo? {
        if (header.isNullOrBlank()) return null
        val values = header.split(';').mapNotNull { part ->
            val key = part.substringBefore('=').trim().lowercase()
            part.substringAfter('=', "").trim().toDoubleOrNull()?.let { key to it.toLong() }
        }.toMap()
        if (values.isEmpty()) return null
        return SubscriptionUserInfo(
            upload = values["upload"] ?: 0L,
            download = values["download"] ?: 0L,
            total = values["total"] ?: 0L,
            expire = values["expire"] ?: 0L,
        )
    }
}
