/*
 * Enumerates streak reward kinds.
 */
package com.alsarix.client.data.model

enum class StreakRewardKind {
    XP,
    POINTS,
    DOUBLE_XP,
    VIP_DAYS,
    UNKNOWN;

    companion object {
        /**
         * Exact, case-sensitive name match; null or unmatched input yields UNKNOWN.
         */
        fun from(value: String?): StreakRewardKind =
            values().firstOrNull { it.name == value } ?: UNKNOWN
    }
}
