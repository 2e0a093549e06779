/*
 * Carries one notification's type, title, body, destination, read flag and creation time, each
 * nullable or defaulting to false.
 */
package com.alsarix.client.data.remote.dto

data class NotificationDto(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val body: String? = null,
    val destination: String? = null,
    val read: Boolean = false,
    val createdAt: String? = null,
)
