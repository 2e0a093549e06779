/*
 * Cold flow: each collect subscribes to the upstream session flow anew, wrapping the downstream
 * collector so every session list becomes per-day usage.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DailyUsageFlow(
    private val upstream: Flow<List<SessionRecord>>,
    private val viewModel: StatsViewModel
) : Flow<List<DayUsage>> {
    override suspend fun collect(collector: FlowCollector<List<DayUsage>>) {
        upstream.collect(DailyUsageCollector(collector, viewModel))
    }
}
