/*
 * Exposes the subscription update interval in hours as an Int flow that reads each upstream
 * preferences snapshot.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubUpdateHoursFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call wraps its caller in a fresh collector, so collectors share no state.
        upstream.collect(SubUpdateHoursFlowCollector(collector))
    }
}
