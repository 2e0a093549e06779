package com.alsarix.client.data.model

/** A notification entry with an optional target and its read state. */
data class AppNotification(
    val id: String,
    val title: String,
    val body: String,
    val target: NotificationTarget? = null,
    val read: Boolean = false,
    val createdAt: String? = null
)
