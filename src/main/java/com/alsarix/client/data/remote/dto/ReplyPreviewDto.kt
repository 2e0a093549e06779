/*
 * Reply preview with nullable text fields; deleted is false unless set.
 */
package com.alsarix.client.data.remote.dto

data class ReplyPreviewDto(
    val id: String? = null,
    val author: String? = null,
    val body: String? = null,
    val deleted: Boolean = false
)
