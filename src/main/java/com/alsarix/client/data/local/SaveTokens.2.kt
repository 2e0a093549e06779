package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Both tokens go into the same pending edit, so they are committed together.
 */
internal fun MutablePreferences.saveTokens(access: String, refresh: String) {
    this[AppPreferences.Keys.ACCESS_TOKEN]  = access
    this[AppPreferences.Keys.REFRESH_TOKEN] = refresh
}
