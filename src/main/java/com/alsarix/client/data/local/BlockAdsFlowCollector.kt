/*
 * Maps each preferences snapshot to the ad-blocking flag and forwards it downstream.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class BlockAdsFlowCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike auto-ping, a missing key reads as true, so ad blocking is on until a value is
        // stored.
        val mapped : Boolean = value[AppPreferences.Keys.BLOCK_ADS] ?: true
        collector.emit(mapped)
    }
}
