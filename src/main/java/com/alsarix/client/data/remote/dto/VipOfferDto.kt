/*
 * Combines a user's VIP status with its tiers; enabled defaults to true.
 */
package com.alsarix.client.data.remote.dto

data class VipOfferDto(
    val isVip: Boolean = false,
    val expiresAt: String? = null,
    val daysRemaining: Int? = null,
    val enabled: Boolean = true,
    val tiers: List<VipTierDto>? = null,
)
