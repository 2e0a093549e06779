/*
 * Cold flow turning each upstream session list into a StatsSummary by routing every collect
 * through SummaryCollector.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SummaryFlow(
    private val upstream: Flow<List<SessionRecord>>
) : Flow<StatsSummary> {
    override suspend fun collect(collector: FlowCollector<StatsSummary>) {
        upstream.collect(SummaryCollector(collector))
    }
}
