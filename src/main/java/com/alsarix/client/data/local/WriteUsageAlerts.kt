/*
 * Sets the USAGE_ALERTS preference key to the supplied enabled flag.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeUsageAlerts(preferences: MutablePreferences, enabled: Boolean) {
    preferences[AppPreferences.Keys.USAGE_ALERTS] = enabled
}
