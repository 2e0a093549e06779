/*
 * Holds a referral code, its share link, click, signup and conversion counts, and the referred
 * entries.
 */
package com.alsarix.client.data.model

/**
 * Every field has a default, so a no-argument instance is active with zero counts.
 */
data class Referral(
    val code: String = "",
    val shareUrl: String = "",
    val clickCount: Int = 0,
    val signupCount: Int = 0,
    val convertedCount: Int = 0,
    val isActive: Boolean = true,
    val entries: List<ReferralEntry> = emptyList(),
)
