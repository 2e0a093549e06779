/*
 * Wraps one page of notifications with a next cursor and a hasMore flag.
 */
package com.alsarix.client.data.remote.dto

data class NotificationPageDto(
    val items: List<NotificationDto>? = null,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
