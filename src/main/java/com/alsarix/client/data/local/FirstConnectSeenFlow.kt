/*
 * Turns a stream of preference snapshots into a Boolean stream, giving each collection its own
 * FirstConnectSeenFlowCollector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstConnectSeenFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(FirstConnectSeenFlowCollector(collector))
    }
}
