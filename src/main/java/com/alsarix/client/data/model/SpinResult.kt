/*
 * Holds one spin outcome read from JSON, with coupon fields mapped by SerializedName; isNothing
 * compares kind exactly, so case matters.
 */
package com.alsarix.client.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SpinResult(
    val index: Int,
    val label: String,
    val kind: String,

    val points: Int = 0,
    @SerializedName("coupon_code") val couponCode: String? = null,
    @SerializedName("coupon_expires_at") val couponExpiresAt: String? = null,
) {
    val isNothing: Boolean get() = kind == "NOTHING"
}
