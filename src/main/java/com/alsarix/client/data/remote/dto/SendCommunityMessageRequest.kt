/*
 * Message payload needing a body; replyToId and mentions default to null, not empty.
 */
package com.alsarix.client.data.remote.dto

data class SendCommunityMessageRequest(
    val body: String,
    val replyToId: String? = null,
    val mentions: List<String>? = null
)
