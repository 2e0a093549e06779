/*
 * Exposes the battery-saver preference as a Boolean flow that reads each upstream preferences
 * snapshot.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatterySaverFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call wraps its caller in a fresh collector, so collectors share no state.
        upstream.collect(BatterySaverFlowCollector(collector))
    }
}
