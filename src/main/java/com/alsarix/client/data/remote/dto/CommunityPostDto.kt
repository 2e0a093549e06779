/*
 * Plain data holder for one post; its strings may be null and isPinned defaults to false.
 */
package com.alsarix.client.data.remote.dto

data class CommunityPostDto(
    val id: String? = null,
    val body: String? = null,
    val isPinned: Boolean = false,
    val audience: String? = null,
    val createdAt: String? = null
)
