/*
 * Holds a titled message whose level defaults to "info".
 */
package com.alsarix.client.data.model

data class Announcement(
    val title: String,
    val body: String,
    val level: String = "info"
)
