/*
 * Decodes the JSON list stored under the room order key and forwards it as a list.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RoomOrderFlowCollector(
    private val collector: FlowCollector<List<String>>,
    private val appPreferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[AppPreferences.Keys.ROOM_ORDER]
        // Unlike the set-based collectors, this emits the decoded list without toSet, so order and
        // repeated entries both reach the collector.
        collector.emit(appPreferences.decodeList(json, appPreferences.stringListType))
    }
}
