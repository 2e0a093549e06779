package com.alsarix.client.data.model

import kotlin.ranges.coerceIn

/** The user's loyalty rank based on their spend. */
data class Rank(
    val tier: Int = 0,
    val key: String = "bronze",
    val label: String = "",
    val color: String? = null,
    val ladder: List<RankTier> = emptyList(),
    val nextLabel: String? = null,
    /** Spend (minor units) at which the next rank starts; null when at the top. */
    val nextAtMinor: Long? = null,
    val spentMinor: Long = 0,
    /** Spend remaining until the next rank; null when at the top. */
    val remainingMinor: Long? = null,
) {
    /** 0..1 progress toward the next rank. Null when there is no valid next threshold. */
    val progressToNext: Float?
        get() = nextAtMinor?.let { next ->
            if (next <= 0) null else (spentMinor.toFloat() / next.toFloat()).coerceIn(0f, 1f)
        }
}
