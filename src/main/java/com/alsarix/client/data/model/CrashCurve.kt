package com.alsarix.client.data.model

import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max

/**
 * Growth curve:
 * multiplier(ms) = floor10(e^(growth × seconds)).
 */
data class CrashCurve(
    val growth: Double = 0.17,
    val bettingMs: Long = 8000,
    val aftermathMs: Long = 4000,
) {
    /** Floor-10 multiplier at [ms] into the RUNNING phase. */
    fun multiplierAt(ms: Long): Double {
        if (ms <= 0) return 1.0
        val raw = exp(growth * (ms / 1000.0))
        // The 1e-9 nudge stops float error flooring an exact tenth down; 1500 ms at 0.17 gives
        // e^0.255 ≈ 1.29, shown as 1.2.
        return max(1.0, floor(raw * 10 + 1e-9) / 10.0)
    }

    /** Exact (unfloored) multiplier at [ms]. */
    fun exactMultiplierAt(ms: Long): Double {
        if (ms <= 0) return 1.0
        return max(1.0, exp(growth * (ms / 1000.0)))
    }

    /** Milliseconds into RUNNING at which m(t) first equals [multiplier]. */
    fun msToReach(multiplier: Double): Long {
        if (multiplier <= 1.0) return 0
        // Inverse of exactMultiplierAt, rounded up to whole ms: 2.0 needs 4078 ms.
        return ceil(ln(multiplier) / growth * 1000).toLong()
    }
}
