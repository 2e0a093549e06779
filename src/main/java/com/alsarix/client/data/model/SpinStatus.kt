package com.alsarix.client.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Daily spin status.
 */
@Keep
data class SpinStatus(
    val enabled: Boolean = true,
    val segments: List<String> = emptyList(),   // the wheel's slice labels
    @SerializedName("already_spun") val alreadySpun: Boolean = false,
    @SerializedName("todays_prize") val todaysPrize: String? = null,

    // Defaults to a single spin a day.
    @SerializedName("spins_allowed") val spinsAllowed: Int = 1,
    @SerializedName("spins_left") val spinsLeft: Int = 0,
    @SerializedName("next_spin_at") val nextSpinAt: String? = null,
) {
    /** Spin is possible only when enabled, not yet spun, and the wheel has at least two slices. */
    val canSpin: Boolean get() = enabled && !alreadySpun && segments.size >= 2

    /** Whether to show the "N spins left today" line — only when more than one spin a day exists. */
    val showsRemaining: Boolean get() = spinsAllowed > 1
}
