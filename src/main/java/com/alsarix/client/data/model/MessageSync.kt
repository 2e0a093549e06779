package com.alsarix.client.data.model

/**
 * messages and updated are separate lists that both default to empty.
 */
data class MessageSync(
    val messages: List<CommunityMessage> = emptyList(),
    val updated: List<CommunityMessage> = emptyList(),
    val serverTime: String? = null,
)
