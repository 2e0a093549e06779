/*
 * Carries one service's full record as received from the remote API, including its subscription
 * URL and config links.
 */
package com.alsarix.client.data.remote.dto

/**
 * The traffic byte counts are held as strings rather than numbers; a missing deviceLimit becomes
 * 1, and any other missing field is null.
 */
data class ServiceDto(
    val id: String? = null,
    val status: String? = null,
    val orderNumber: String? = null,
    val planName: String? = null,
    val subscriptionUrl: String? = null,
    val configLinks: List<String>? = null,
    val trafficLimitBytes: String? = null,
    val trafficUsedBytes: String? = null,
    val deviceLimit: Int = 1,
    val startsAt: String? = null,
    val expiresAt: String? = null,
    val pendingReason: String? = null,
)
