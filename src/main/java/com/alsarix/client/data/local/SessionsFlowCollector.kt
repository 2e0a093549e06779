/*
 * Decodes the JSON stored under the sessions key into SessionRecord objects and emits the list
 * once for each Preferences snapshot.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.FlowCollector

internal class SessionsFlowCollector(
    private val collector: FlowCollector<List<SessionRecord>>,
    private val appPreferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[AppPreferences.Keys.SESSIONS]
        // The anonymous TypeToken subclass keeps the List<SessionRecord> element type, which
        // erasure would otherwise drop. Gson needs it here because stringListType only covers
        // strings.
        val type = object : TypeToken<List<SessionRecord>>() {}.type
        val decoded = appPreferences.decodeList<SessionRecord>(json, type)
        collector.emit(decoded)
    }
}
