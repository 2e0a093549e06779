/*
 * Reads the JSON list stored under the muted rooms key, decodes it, and emits it as a set.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MutedRoomsFlowCollector(
    private val collector: FlowCollector<Set<String>>,
    private val appPreferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[AppPreferences.Keys.MUTED_ROOMS]
        // toSet drops repeated entries, so a stored ["r1","r1"] is emitted as {"r1"}.
        collector.emit(appPreferences.decodeList<String>(json, appPreferences.stringListType).toSet())
    }
}
