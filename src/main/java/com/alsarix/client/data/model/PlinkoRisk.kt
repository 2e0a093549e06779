package com.alsarix.client.data.model

/**
 * The wire string must match exactly in from; comparison is case-sensitive.
 */
enum class PlinkoRisk(val wire: String) {
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH");

    companion object {
        // Unknown or missing values fall back to MEDIUM
        fun from(value: String?): PlinkoRisk =
            entries.firstOrNull { it.wire == value } ?: MEDIUM
    }
}
