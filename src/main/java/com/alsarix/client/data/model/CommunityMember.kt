package com.alsarix.client.data.model

/**
 * One community member's public profile.
 *
 * [frame] and [skin] are the cosmetics they have equipped. Null = nothing equipped.
 */
data class CommunityMember(
    val avatarUrl: String? = null,
    val name: String,
    val avatarKey: String? = null,
    val bio: String? = null,
    val rank: Int = 0,
    val rankKey: String? = null,
    val rankLabel: String? = null,
    val rankColor: String? = null,
    val memberSince: String? = null,
    val messageCount: Int = 0,
    val achievements: List<ServerAchievement> = emptyList(),
    val isVip: Boolean = false,
    /** On the team. */
    val isStaff: Boolean = false,
    /** Which team rank — null for members. */
    val staffRole: StaffRole? = null,
    /** True only when this is the member's own profile. */
    val isMe: Boolean = false,
    /** Avatar frame they have on. */
    val frame: WornCosmetic? = null,
    /** Bubble skin they have on. */
    val skin: WornCosmetic? = null,
)
