package com.alsarix.client.data.model

/**
 * from() compares against wire exactly, so matching is case-sensitive.
 */
enum class GameKind(val wire: String) {
    LUDO("LUDO"),
    BACKGAMMON("BACKGAMMON"),
    CHESS("CHESS");

    companion object {
        // First entry whose wire value matches, or null if none does.
        fun from(value: String?): GameKind? = entries.firstOrNull { it.wire == value }
    }
}
