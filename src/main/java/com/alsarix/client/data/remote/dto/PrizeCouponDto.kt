/*
 * Describes a prize coupon by code, discount, minimum order, description and expiry, all nullable
 * strings.
 */
package com.alsarix.client.data.remote.dto

data class PrizeCouponDto(
    val code: String? = null,
    val discountMinor: String? = null,
    val minOrderMinor: String? = null,
    val description: String? = null,
    val expiresAt: String? = null,
)
