/*
 * Holds one community post: its text, pin and VIP-only flags, optional timestamp.
 */
package com.alsarix.client.data.model

data class CommunityPost(
    val id: String,
    val body: String,
    val isPinned: Boolean = false,
    val vipOnly: Boolean = false,
    val createdAt: String? = null,
)
