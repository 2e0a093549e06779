package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class BlockUdpFlowCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Same rule as BLOCK_ADS: a missing key reads as true.
        val mapped : Boolean = value[AppPreferences.Keys.BLOCK_UDP] ?: true
        collector.emit(mapped)
    }
}
