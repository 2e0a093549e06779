/*
 * Writes the smart-suggest flag into the SMART_SUGGEST key of the preferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeSmartSuggest(preferences: MutablePreferences, enabled: Boolean) {
    preferences[AppPreferences.Keys.SMART_SUGGEST] = enabled
}
