/*
 * Checkout request with a required plan ID, an optional coupon code, and balance use off unless
 * set.
 */
package com.alsarix.client.data.remote.dto

data class CheckoutRequest(
    val planId: String,
    val couponCode: String? = null,
    val useBalance: Boolean = false,
)
