/*
 * Plain data holder for the user's community status: naming, rule acceptance, blocking, VIP and
 * staff role, and rank tiers.
 */
package com.alsarix.client.data.remote.dto

/**
 * Only chatEnabled defaults to true; every other flag starts false, the strings and lists start
 * null, and editWindowMinutes starts at zero.
 */
data class CommunityStateDto(
    val needsName: Boolean = false,
    val name: String? = null,
    val accepted: Boolean = false,
    val rules: List<String>? = null,
    val chatEnabled: Boolean = true,
    val blocked: Boolean = false,
    val blockReason: String? = null,
    val blockedUntil: String? = null,
    val editWindowMinutes: Int = 0,
    val isVip: Boolean = false,
    val staffRole: String? = null,
    val canModerate: Boolean = false,
    val rankTiers: List<RankTierDto>? = null,
    val postingBlocked: Boolean = false,
)
