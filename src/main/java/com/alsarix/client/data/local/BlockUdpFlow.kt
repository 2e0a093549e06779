/*
 * Exposes a Boolean flow that, on each collection, runs the preferences flow through a new
 * BlockUdpFlowCollector wrapping the downstream collector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class BlockUdpFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BlockUdpFlowCollector(collector))
    }
}
