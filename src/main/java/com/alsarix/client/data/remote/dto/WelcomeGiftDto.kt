/*
 * Welcome gift content: text fields default to null, while points and toman amounts default to
 * zero.
 */
package com.alsarix.client.data.remote.dto

data class WelcomeGiftDto(
    val title: String? = null,
    val body: String? = null,
    val points: Int = 0,
    val walletToman: Long = 0,
    val couponCode: String? = null,
    val couponToman: Long = 0,
    val couponExpiresAt: String? = null
)
