package com.alsarix.client.data.local

/**
 * How the room list is ordered. [from] parses a stored enum name, falling back to [DEFAULT]
 * when it matches no entry.
 */
enum class RoomSort { DEFAULT, UNREAD, RECENT, MANUAL;
  companion object {
    /**
     * Null, unknown or differently cased names yield DEFAULT.
     */
    fun from(raw: String?): RoomSort = entries.firstOrNull { it.name == raw } ?: DEFAULT
  }
}
