package com.alsarix.client.data.model

/** The latest message of a room. */
data class RoomPreview(
    val author: String? = null,
    val body: String,
    val createdAt: String? = null,
)
