/*
 * Drops stored sessions and daily totals from the passed preferences and leaves other keys
 * untouched.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys

internal suspend fun AppPreferences.clearSessions(prefs: MutablePreferences) {
    prefs.remove(Keys.SESSIONS)
    prefs.remove(Keys.DAILY_TOTALS)
}
