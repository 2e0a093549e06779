/*
 * Records the given tour version as a Long under TOUR_VERSION.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeTourSeenVersion(preferences: MutablePreferences, version: Long) {
    preferences[AppPreferences.Keys.TOUR_VERSION] = version
}
