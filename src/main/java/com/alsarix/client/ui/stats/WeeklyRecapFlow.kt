/*
 * Cold flow: every collect subscribes to the upstream session flow and emits one recomputed
 * WeeklyRecap per session list received.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeeklyRecapFlow(
    private val upstream: Flow<List<SessionRecord>>,
    private val viewModel: StatsViewModel
) : Flow<WeeklyRecap> {
    override suspend fun collect(collector: FlowCollector<WeeklyRecap>) {
        upstream.collect(WeeklyRecapCollector(collector, viewModel))
    }
}
