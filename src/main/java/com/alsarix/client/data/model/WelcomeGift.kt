package com.alsarix.client.data.model

/**
 * هدیهٔ خوش‌آمد.
 * [hasAnything] وقتی درست است که امتیاز، اعتبار کیف پول یا کوپنی در کار باشد.
 */
data class WelcomeGift(
    val title: String,
    val body: String,
    val points: Int,
    val walletToman: Long,
    val couponCode: String?,
    val couponToman: Long,
    val couponExpiresAt: String?,
) {
    /**
     * A coupon counts by its code alone, even when couponToman is zero.
     */
    val hasAnything: Boolean
        get() = points > 0 || walletToman > 0 || couponCode != null
}
