/*
 * Exposes an Int flow by collecting the preferences flow through a new CustomMtuFlowCollector for
 * each downstream collector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class CustomMtuFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    public override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CustomMtuFlowCollector(collector))
    }
}
