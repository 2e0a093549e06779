/*
 * One referred person: id, display name, optional join time, reward flag.
 */
package com.alsarix.client.data.model

data class ReferralEntry(
    val id: String = "",
    val displayName: String = "",
    val joinedAt: String? = null,
    val rewarded: Boolean = false,
)
