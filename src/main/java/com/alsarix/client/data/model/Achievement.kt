/*
 * Catalog of achievements, each pairing a string id with title and body string resources; byId
 * turns a stored id back into its entry.
 */
package com.alsarix.client.data.model

import androidx.annotation.StringRes
import com.alsarix.client.R

/**
 * Client-defined achievement catalog.
 */
enum class Achievement(
    val id: String,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
) {
    /**
     * The id strings are what byId matches, so changing one breaks lookup of ids already in use.
     */
    FIRST_CONNECT("first_connect", R.string.ach_first_connect, R.string.ach_first_connect_body),
    TEN_SESSIONS("sessions_10", R.string.ach_sessions_10, R.string.ach_sessions_10_body),
    HUNDRED_SESSIONS("sessions_100", R.string.ach_sessions_100, R.string.ach_sessions_100_body),
    WEEK_STREAK("streak_7", R.string.ach_streak_7, R.string.ach_streak_7_body),
    LONG_SESSION("long_session", R.string.ach_long_session, R.string.ach_long_session_body),
    TEN_GIGABYTES("data_10gb", R.string.ach_data_10gb, R.string.ach_data_10gb_body),
    HUNDRED_GIGABYTES("data_100gb", R.string.ach_data_100gb, R.string.ach_data_100gb_body),
    FIVE_CONFIGS("configs_5", R.string.ach_configs_5, R.string.ach_configs_5_body),
    NIGHT_OWL("night_owl", R.string.ach_night_owl, R.string.ach_night_owl_body);

    companion object {
        /**
         * Linear scan in declaration order with an exact, case-sensitive match; an unknown id
         * returns null.
         */
        fun byId(id: String): Achievement? = entries.firstOrNull { it.id == id }
    }
}
