package com.alsarix.client.data.model

/**
 * messages and updated are separate lists that both default to empty.
 * removedIds are messages deleted for good since the last sync; postingBlocked is the viewer's
 * current posting block.
 */
data class MessageSync(
    val messages: List<CommunityMessage> = emptyList(),
    val updated: List<CommunityMessage> = emptyList(),
    val serverTime: String? = null,
    val removedIds: List<String> = emptyList(),
    val postingBlocked: Boolean = false,
)
