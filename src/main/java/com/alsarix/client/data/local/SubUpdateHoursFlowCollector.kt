package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubUpdateHoursFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * Any stored int passes through, even zero or negative; unset gives 24.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.Keys.SUB_UPDATE_HOURS] ?: 24)
    }
}
