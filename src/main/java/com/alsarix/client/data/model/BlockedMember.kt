package com.alsarix.client.data.model

/**
 * Preview of a blocked member: display name, avatar and creation time.
 */
data class BlockedMember(
    val name: String,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val createdAt: String? = null
)
