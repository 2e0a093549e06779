/*
 * Describes one family member; every field is a nullable string, dates included, with none parsed.
 */
package com.alsarix.client.data.remote.dto

data class VipFamilyMemberDto(
    val id: String? = null,
    val name: String? = null,
    val status: String? = null,
    val invitedAt: String? = null,
    val acceptedAt: String? = null,
)
