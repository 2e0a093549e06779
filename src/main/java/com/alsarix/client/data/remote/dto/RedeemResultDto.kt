/*
 * Redeem outcome where code, discountMinor and expiresAt default to null and pointsSpent defaults
 * to zero.
 */
package com.alsarix.client.data.remote.dto

data class RedeemResultDto(
    val code: String? = null,
    val discountMinor: String? = null,
    val expiresAt: String? = null,
    val pointsSpent: Int = 0,
)
