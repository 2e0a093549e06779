package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Stored usage-warning marker; 0 when it has never been set. */
class UsageWarnedAtFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    /**
     * Cold flow: each collection subscribes upstream again and emits one Int per preferences
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(UsageWarnedAtCollector(collector))
    }
}
