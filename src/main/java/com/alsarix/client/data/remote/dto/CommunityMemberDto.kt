/*
 * Describes one member profile with rank, activity count, achievements, role flags and worn
 * cosmetics; every field defaults to null, zero or false, so sparse payloads still construct.
 */
package com.alsarix.client.data.remote.dto

/**
 * A null achievements list is distinct from an empty one, so readers must handle both cases.
 */
data class CommunityMemberDto(
    val avatarUrl: String? = null,
    val name: String? = null,
    val avatarKey: String? = null,
    val bio: String? = null,
    val rank: Int = 0,
    val rankKey: String? = null,
    val rankLabel: String? = null,
    val rankColor: String? = null,
    val memberSince: String? = null,
    val messageCount: Int = 0,
    val achievements: List<ServerAchievementDto>? = null,
    val isVip: Boolean = false,
    val isStaff: Boolean = false,
    val staffRole: String? = null,
    val isMe: Boolean = false,
    /** The currently worn frame / skin, if any. */
    val frame: WornCosmeticDto? = null,
    val skin: WornCosmeticDto? = null,
)
