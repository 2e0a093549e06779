package com.alsarix.client.data.model

/**
 * The viewer's standing in the community: rules and name, blocks, staff rights and rank tiers.
 * [postingBlocked] is refreshed by every room sync.
 */
data class CommunityState(
    val needsName: Boolean = false,
    val name: String? = null,
    val accepted: Boolean = false,
    val rules: List<String> = emptyList(),
    val chatEnabled: Boolean = true,
    val blocked: Boolean = false,
    val blockReason: String? = null,
    val blockedUntil: String? = null,
    val editWindowMinutes: Int = 0,
    val isVip: Boolean = false,
    val staffRole: StaffRole? = null,
    val canModerate: Boolean = false,
    val rankTiers: List<RankTier> = emptyList(),
    val postingBlocked: Boolean = false,
)
