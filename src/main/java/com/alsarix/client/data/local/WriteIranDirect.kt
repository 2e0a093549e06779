/*
 * Stores the given flag under the IRAN_DIRECT key of the passed preferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeIranDirect(preferences: MutablePreferences, enabled: Boolean) {
    preferences[AppPreferences.Keys.IRAN_DIRECT] = enabled
}
