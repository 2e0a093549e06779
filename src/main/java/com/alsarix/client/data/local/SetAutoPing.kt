/*
 * Saves the auto ping switch and its interval together in one MutablePreferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.core.AppConfig

internal fun MutablePreferences.setAutoPing(enabled: Boolean, minutes: Int) {
    // The flag is written first; out-of-range minutes are clamped, not rejected.
    this[AppPreferences.Keys.AUTO_PING] = enabled
    // Interval is kept within 1..2880 minutes.
    this[AppPreferences.Keys.AUTO_PING_MIN] = minutes.coerceIn(AppConfig.AUTO_PING_MIN_MINUTES, AppConfig.AUTO_PING_MAX_MINUTES)
}
