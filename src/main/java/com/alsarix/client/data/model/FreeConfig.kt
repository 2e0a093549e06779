/*
 * Holds a free config entry; only note and alreadyAdded are optional, defaulting to null and
 * false.
 */
package com.alsarix.client.data.model

data class FreeConfig(
    val id: String,
    val title: String,
    val uri: String,
    val note: String? = null,
    val alreadyAdded: Boolean = false,
)
