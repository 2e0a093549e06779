/*
 * Holds one VIP invitation, keeping sender and dates as nullable raw strings.
 */
package com.alsarix.client.data.remote.dto

data class VipInvitationDto(
    val id: String? = null,
    val from: String? = null,
    val invitedAt: String? = null,
    val grantsUntil: String? = null,
)
