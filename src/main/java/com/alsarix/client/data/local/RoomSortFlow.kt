/*
 * Maps each preferences snapshot to a RoomSort through RoomSort.from, which receives the stored
 * value or null when unset.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RoomSortFlow(private val flow: Flow<Preferences>) : Flow<RoomSort> {
    override suspend fun collect(collector: FlowCollector<RoomSort>) {
        flow.collect { prefs ->
            collector.emit(RoomSort.from(prefs[AppPreferences.Keys.ROOM_SORT]))
        }
    }
}
