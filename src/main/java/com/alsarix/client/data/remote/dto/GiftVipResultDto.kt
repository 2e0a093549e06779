package com.alsarix.client.data.remote.dto

/** Rezultatul oferirii. */
data class GiftVipResultDto(
    val recipient: String? = null,
    val months: Int = 0,
    val expiresAt: String? = null,
)
