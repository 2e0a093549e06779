package com.alsarix.client.data.remote.dto

/** Cursor-paginated list items (`{ items, nextCursor, hasMore }`). */
data class PageDto<T>(
    val items: List<T> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
