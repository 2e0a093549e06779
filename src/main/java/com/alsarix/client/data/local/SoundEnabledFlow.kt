/*
 * Maps preference snapshots to Booleans; every collect call wraps the downstream collector in a
 * new SoundEnabledFlowCollector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SoundEnabledFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(SoundEnabledFlowCollector(collector))
    }
}
