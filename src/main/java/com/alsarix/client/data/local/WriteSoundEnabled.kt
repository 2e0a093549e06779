/*
 * Writes the sound on/off flag under the SOUND_ENABLED preferences key.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeSoundEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences[AppPreferences.Keys.SOUND_ENABLED] = enabled
}
