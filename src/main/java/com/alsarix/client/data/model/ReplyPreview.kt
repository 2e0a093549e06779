package com.alsarix.client.data.model

/** Inline preview of the message being replied to. */
data class ReplyPreview(
    val id: String,
    val author: String,
    val body: String?,
    val deleted: Boolean = false,
)
