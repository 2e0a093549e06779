/*
 * Holds VIP status alone: a flag, an expiry string and an optional remaining-day count.
 */
package com.alsarix.client.data.remote.dto

data class VipStatusDto(
    val isVip: Boolean = false,
    val expiresAt: String? = null,
    val daysRemaining: Int? = null,
)
