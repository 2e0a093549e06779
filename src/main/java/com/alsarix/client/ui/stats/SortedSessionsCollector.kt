/*
 * Re-emits each upstream session list as a sorted copy, newest start first; sortedByDescending is
 * stable, so equal start times keep upstream order.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.FlowCollector

class SortedSessionsCollector(
    private val collector: FlowCollector<List<SessionRecord>>
) : FlowCollector<List<SessionRecord>> {
    override suspend fun emit(value: List<SessionRecord>) {
        // Newest sessions first.
        val sorted = value.sortedByDescending { it.startEpoch }
        collector.emit(sorted)
    }
}
