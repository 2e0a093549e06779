/*
 * Room preview of nullable author, body and createdAt, all kept as strings.
 */
package com.alsarix.client.data.remote.dto

data class RoomPreviewDto(
    val author: String? = null,
    val body: String? = null,
    val createdAt: String? = null
)
