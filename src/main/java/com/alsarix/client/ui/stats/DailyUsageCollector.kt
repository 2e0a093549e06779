/*
 * Maps every session list emitted upstream to the last seven days of per-day traffic, using the
 * view model's buildDailyUsage.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.FlowCollector

class DailyUsageCollector(
    private val collector: FlowCollector<List<DayUsage>>,
    private val viewModel: StatsViewModel
) : FlowCollector<List<SessionRecord>> {
    override suspend fun emit(value: List<SessionRecord>) {
        collector.emit(viewModel.buildDailyUsage(value))
    }
}
