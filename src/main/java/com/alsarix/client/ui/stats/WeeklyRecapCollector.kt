/*
 * Maps each upstream session list to a week-over-week recap via buildWeeklyRecap, which returns an
 * empty WeeklyRecap when no session ended this week.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.FlowCollector

class WeeklyRecapCollector(
    private val collector: FlowCollector<WeeklyRecap>,
    private val viewModel: StatsViewModel
) : FlowCollector<List<SessionRecord>> {
    override suspend fun emit(value: List<SessionRecord>) {
        collector.emit(viewModel.buildWeeklyRecap(value))
    }
}
