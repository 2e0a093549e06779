package com.alsarix.client.data.model

/**
 * Traffic quota of a subscription (the "subscription-userinfo" header): bytes, and [expire] in epoch
 * seconds (0 = none).
 */
data class SubscriptionUserInfo(
    val upload: Long = 0L,
    val download: Long = 0L,
    val total: Long = 0L,
    val expire: Long = 0L,
) {
    val used: Long get() = upload + download
    val remaining: Long get() = (total - used).coerceAtLeast(0L)

    /** Used/total as 0..1; 0 when there is no limit. */
    val usedFraction: Float get() = if (total > 0) (used.toFloat() / total).coerceIn(0f, 1f) else 0f
}
