package com.alsarix.client.data.model

/**
 * from compares names exactly, so a lowercase value also becomes WAITING.
 */
enum class MatchStatus {
    WAITING,

    ACTIVE,

    FINISHED,

    ABANDONED;

    companion object {
        /** Unknown or missing values fall back to [WAITING]. */
        fun from(value: String?): MatchStatus =
            entries.firstOrNull { it.name == value } ?: WAITING
    }
}
