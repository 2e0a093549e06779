package com.alsarix.client.data.model

/**
 * One mention notification for the signed-in member; [roomId] + [messageId] point at
 * the message it refers to.
 */
data class CommunityMention(
    val id: String,
    val kind: String,
    val read: Boolean,
    val createdAt: String? = null,
    val roomId: String,
    val roomTitle: String,
    val messageId: String,
    val author: String,
    val body: String,
)
