/*
 * Request body carrying a single required body string.
 */
package com.alsarix.client.data.remote.dto

data class EditCommunityMessageRequest(
    val body: String,
)
