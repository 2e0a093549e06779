package com.alsarix.client.data.remote.dto

/** Unread community messages and mentions across the rooms. */
data class CommunityUnreadDto(
    val messages: Int = 0,
    val mentions: Int = 0,
)
