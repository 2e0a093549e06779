package com.alsarix.client.data.remote.dto

/**
 * What changed in a room: new and changed [messages], [removedIds], and the server time to pass
 * as the next "since".
 */
data class CommunitySyncDto(
    val messages: List<CommunityMessageDto>? = null,
    val removedIds: List<String>? = null,
    val serverTime: String? = null,
    /** The viewer's posting block as it stands now. */
    val postingBlocked: Boolean = false,
)
