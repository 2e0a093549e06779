/*
 * Holds one service record read from JSON, with snake_case keys mapped by SerializedName and @Keep
 * keeping the class through shrinking, and derives an active flag, a suspended flag and a traffic
 * usage fraction from its fields.
 */
package com.alsarix.client.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A service (subscription instance). */
@Keep
data class ServiceSummary(
    val id: String,
    val status: String,

    @SerializedName("plan_name") val planName: String? = null,
    @SerializedName("traffic_limit_bytes") val trafficLimitBytes: Long? = null,
    @SerializedName("traffic_used_bytes") val trafficUsedBytes: Long = 0,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("days_remaining") val daysRemaining: Int? = null,
    @SerializedName("can_renew") val canRenew: Boolean = false,
    @SerializedName("suspended_at") val suspendedAt: String? = null,
    @SerializedName("suspended_days_total") val suspendedDaysTotal: Int = 0,
    @SerializedName("auto_renew") val autoRenew: Boolean = false,
) {
    /**
     * The match ignores case, so "active" or "Active" also count; any other status string gives
     * false.
     */
    val isActive: Boolean get() = status.equals("ACTIVE", ignoreCase = true)

    /** True when the service carries a suspension timestamp. */
    val isSuspended: Boolean get() = suspendedAt != null

    /** Used/limit as a 0..1 fraction, or null when there is no positive limit. */
    val usedFraction: Float?
        get() {
            val limit = trafficLimitBytes ?: return null
            if (limit <= 0) return null
            // A zero or negative limit has already returned null, so this never divides by zero;
            // for example 750 used of a 1000 limit gives 0.75, and 1500 used is clamped to 1.
            return (trafficUsedBytes.toFloat() / limit.toFloat()).coerceIn(0f, 1f)
        }
}
