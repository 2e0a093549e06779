/*
 * Cold flow that, on each collect, subscribes upstream and hands every session list to the
 * downstream collector in descending start order.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SortedSessionsFlow(
    private val upstream: Flow<List<SessionRecord>>
) : Flow<List<SessionRecord>> {
    override suspend fun collect(collector: FlowCollector<List<SessionRecord>>) {
        upstream.collect(SortedSessionsCollector(collector))
    }
}
