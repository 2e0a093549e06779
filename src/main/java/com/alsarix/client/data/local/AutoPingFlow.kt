/*
 * Turns each DataStore preference snapshot into the auto-ping on/off flag by handing the
 * downstream collector to an AutoPingFlowCollector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AutoPingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * One Boolean per upstream snapshot, repeats not filtered.
     */
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AutoPingFlowCollector(collector))
    }
}
