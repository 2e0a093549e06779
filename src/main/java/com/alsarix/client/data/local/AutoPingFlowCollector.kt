/*
 * Maps each preferences snapshot to the auto-ping flag and forwards it downstream, emitting once
 * per snapshot.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class AutoPingFlowCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is missing, the flag reads as false.
        val mapped : Boolean = value[AppPreferences.Keys.AUTO_PING] ?: false
        collector.emit(mapped)
    }
}
