/*
 * Describes one online member by name, avatar key or URL, and an integer rank defaulting to zero.
 */
package com.alsarix.client.data.remote.dto

data class OnlineMemberDto(
    val name: String? = null,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val rank: Int = 0,
)
