/*
 * Carries a redemption's coupon code and discount; pointsSpent defaults to zero when not given.
 */
package com.alsarix.client.data.model

data class RedeemResult(
    val code: String,
    val discountMinor: Long,
    val expiresAt: String? = null,
    val pointsSpent: Int = 0,
)
