/*
 * Sets the LIVING_BACKGROUND key in the given mutable preferences to the supplied flag.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeLivingBackground(preferences: MutablePreferences, enabled: Boolean) {
    preferences[AppPreferences.Keys.LIVING_BACKGROUND] = enabled
}
