/*
 * Carries an announcement's title, body and level, each null when absent.
 */
package com.alsarix.client.data.remote.dto

data class AnnouncementDto(
    val title: String? = null,
    val body: String? = null,
    val level: String? = null
)
