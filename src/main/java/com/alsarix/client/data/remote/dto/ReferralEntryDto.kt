/*
 * One referral entry whose id, status, displayName, joinedAt and rewardedAt strings all default to
 * null.
 */
package com.alsarix.client.data.remote.dto

data class ReferralEntryDto(
    val id: String? = null,
    val status: String? = null,
    val displayName: String? = null,
    val joinedAt: String? = null,
    val rewardedAt: String? = null,
)
