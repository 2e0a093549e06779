package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class AutoPingMinutesFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The default is applied before clamping: missing gives 5, stored 0 gives 1, stored 5000
        // gives 2880.
        val mapped : Int = (value[AppPreferences.Keys.AUTO_PING_MIN] ?: 5).coerceIn(1, 2880)
        collector.emit(mapped)
    }
}
