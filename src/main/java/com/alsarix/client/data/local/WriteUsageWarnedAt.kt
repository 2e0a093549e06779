/*
 * Stores the given percent under USAGE_WARNED_AT, overwriting any previous value.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeUsageWarnedAt(preferences: MutablePreferences, percent: Int) {
    preferences[AppPreferences.Keys.USAGE_WARNED_AT] = percent
}
