package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys

/**
 * Writes both tokens in one edit so they stay paired.
 */
internal suspend fun AppPreferences.saveTokens(prefs: MutablePreferences, access: String, refresh: String) {
    prefs[Keys.ACCESS_TOKEN] = access
    prefs[Keys.REFRESH_TOKEN] = refresh
}
