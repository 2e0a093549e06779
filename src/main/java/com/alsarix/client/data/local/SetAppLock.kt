/*
 * Writes the app lock on/off flag into the given MutablePreferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAppLock(enabled: Boolean) {
    this[AppPreferences.Keys.APP_LOCK] = enabled
}
