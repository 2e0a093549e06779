/*
 * Writes the access and refresh tokens together into the passed preferences, either through the
 * AppPreferences extension or directly on MutablePreferences; both versions set the same two keys.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys

internal suspend fun AppPreferences.saveTokens(prefs: MutablePreferences, access: String, refresh: String) {
    prefs[Keys.ACCESS_TOKEN] = access
    prefs[Keys.REFRESH_TOKEN] = refresh
}

internal fun MutablePreferences.saveTokens(access: String, refresh: String) {
    this[AppPreferences.Keys.ACCESS_TOKEN]  = access
    this[AppPreferences.Keys.REFRESH_TOKEN] = refresh
}
