/*
 * Stores the announcement signature string under SEEN_ANNOUNCEMENT, replacing any earlier value.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeSeenAnnouncement(preferences: MutablePreferences, signature: String) {
    preferences[AppPreferences.Keys.SEEN_ANNOUNCEMENT] = signature
}
