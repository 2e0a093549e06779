/*
 * Maps staff roles to their wire strings and back; fromWire trims the input and matches it
 * ignoring case, returning null for null or unknown values.
 */
package com.alsarix.client.data.model

/** Staff-side roles. */
enum class StaffRole(val wire: String) {
    CREATOR("creator"),
    ADMIN("admin"),
    MODERATOR("moderator"),
    SUPPORT("support"),
    ;

    /** Roles that may moderate. */
    val canModerate: Boolean
        get() = this == CREATOR || this == ADMIN || this == MODERATOR

    companion object {
        fun fromWire(value: String?): StaffRole? =
            entries.firstOrNull { it.wire.equals(value?.trim(), ignoreCase = true) }
    }
}
