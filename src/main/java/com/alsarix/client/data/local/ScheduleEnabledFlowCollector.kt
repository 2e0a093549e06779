/*
 * Emits the stored schedule-enabled flag for every preference snapshot, and false when the key has
 * never been written.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ScheduleEnabledFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.Keys.SCHEDULE_ENABLED] ?: false)
    }
}
