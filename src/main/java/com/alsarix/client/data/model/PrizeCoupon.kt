package com.alsarix.client.data.model

/** A prize the user redeemed as a coupon. */
data class PrizeCoupon(
    val code: String,
    val discountMinor: Long,
    val minOrderMinor: Long,
    val description: String? = null,
    val expiresAt: String? = null,
)
