package com.alsarix.client.data.model

/** A purchased service with its connection details. */
data class PurchasedService(
    val id: String,
    val status: String,
    val planName: String? = null,
    /** Subscription URL (preferred). */
    val subscriptionUrl: String? = null,
    /** Share links (fallback when no subscription URL). */
    val configLinks: List<String> = emptyList(),
    val trafficLimitBytes: Long? = null,
    val trafficUsedBytes: Long = 0,
    val expiresAt: String? = null,
    val pendingReason: String? = null,
) {
    /**
     * Ignores status: a service counts as deliverable whenever it has a subscription URL or at
     * least one share link.
     */
    val isDeliverable get() = subscriptionUrl != null || configLinks.isNotEmpty()
}
