/*
 * One batch of community messages, whether more exist, and an optional server time.
 */
package com.alsarix.client.data.model

data class MessagePage(
    val messages: List<CommunityMessage> = emptyList(),
    val hasMore: Boolean = false,
    val serverTime: String? = null,
)
