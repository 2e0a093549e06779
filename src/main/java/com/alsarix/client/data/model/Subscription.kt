package com.alsarix.client.data.model

/**
 * A subscription link and what its last fetch brought.
 */
data class Subscription(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val lastUpdated: Long = 0L,
    val profileCount: Int = 0,
    val userInfo: SubscriptionUserInfo? = null,
)
