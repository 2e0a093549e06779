/*
 * Carries VIP family seat counts and an optional member list; the counts are not cross-checked.
 */
package com.alsarix.client.data.remote.dto

data class VipFamilyDto(
    val max: Int = 3,
    val used: Int = 0,
    val remaining: Int = 0,
    val members: List<VipFamilyMemberDto>? = null,
    val heldSeats: Int = 0,
)
