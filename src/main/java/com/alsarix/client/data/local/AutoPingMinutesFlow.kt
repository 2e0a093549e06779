/*
 * Exposes the auto-ping interval in minutes as a Flow, passing each upstream snapshot to an
 * AutoPingMinutesFlowCollector, which applies the default and the bounds.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AutoPingMinutesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    /**
     * Downstream only ever sees values within 1..2880.
     */
    public override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(AutoPingMinutesFlowCollector(collector))
    }
}
