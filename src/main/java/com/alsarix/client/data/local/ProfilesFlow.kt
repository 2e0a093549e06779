/*
 * Turns each preferences snapshot into a list of profile configurations by passing the stored
 * profiles value, possibly null, to AppPreferences.decodeList.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.ProfileConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProfilesFlow(
    private val flow: Flow<Preferences>,
    private val appPreferences: AppPreferences,
) : Flow<List<ProfileConfig>> {
    override suspend fun collect(collector: FlowCollector<List<ProfileConfig>>) {
        flow.collect { prefs ->
            val raw = prefs[AppPreferences.Keys.PROFILES]
            // The anonymous TypeToken subclass keeps the generic list type at runtime so
            // Gson-style decoding can produce ProfileConfig elements.
            val type = object : TypeToken<List<ProfileConfig>>() {}.type
            collector.emit(appPreferences.decodeList(raw, type))
        }
    }
}
