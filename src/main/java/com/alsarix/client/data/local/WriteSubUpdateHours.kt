/*
 * Stores the hour count under SUB_UPDATE_HOURS as given, without any range check.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeSubUpdateHours(preferences: MutablePreferences, hours: Int) {
    preferences[AppPreferences.Keys.SUB_UPDATE_HOURS] = hours
}
