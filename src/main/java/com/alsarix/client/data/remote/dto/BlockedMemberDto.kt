/*
 * One blocked member entry whose name, avatar key, URL and creation time are all nullable strings.
 */
package com.alsarix.client.data.remote.dto

data class BlockedMemberDto(
    val name: String? = null,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val createdAt: String? = null,
)
