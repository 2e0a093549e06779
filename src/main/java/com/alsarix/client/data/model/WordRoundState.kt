/*
 * Maps wire strings to round states; from() returns ACTIVE for a null or unknown value.
 */
package com.alsarix.client.data.model

enum class WordRoundState(val wire: String) {
    ACTIVE("ACTIVE"), FINISHED("FINISHED"), EXPIRED("EXPIRED");

    companion object {
        fun from(value: String?): WordRoundState =
            entries.firstOrNull { it.wire == value } ?: ACTIVE
    }
}
