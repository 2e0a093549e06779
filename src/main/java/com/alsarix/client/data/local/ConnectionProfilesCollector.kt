/*
 * Decodes each Preferences snapshot's stored connection profiles into a list through
 * AppPreferences.decodeList and emits that list downstream.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.ConnectionProfile
import kotlinx.coroutines.flow.FlowCollector

/** Stored connection profiles, decoded from JSON. */
class ConnectionProfilesCollector(
    private val collector: FlowCollector<List<ConnectionProfile>>,
    private val appPreferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The anonymous TypeToken keeps the ConnectionProfile element type, which erasure would
        // drop from a plain List class.
        val type = object : TypeToken<List<ConnectionProfile>>() {}.type
        collector.emit(appPreferences.decodeList(value[AppPreferences.Keys.CONNECTION_PROFILES], type))
    }
}
