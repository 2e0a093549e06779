package com.alsarix.client.data.remote.dto

// --- Referrals ---------------------------------------------------------

data class ReferralDto(
    val code: String? = null,
    val shareUrl: String? = null,
    val clickCount: Int = 0,
    val signupCount: Int = 0,
    val convertedCount: Int = 0,
    val isActive: Boolean = true,
    val referrals: List<ReferralEntryDto>? = null,
)
