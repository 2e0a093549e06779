/*
 * Carries an id, title, uri and note, each a nullable string defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class FreeConfigDto(
    val id: String? = null,
    val title: String? = null,
    val uri: String? = null,
    val note: String? = null
)
