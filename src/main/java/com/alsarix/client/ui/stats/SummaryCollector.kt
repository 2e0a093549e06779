/*
 * Reduces each session list to one StatsSummary holding summed upload bytes, download bytes and
 * duration, plus the session count; an empty list yields zeros throughout.
 */
package com.alsarix.client.ui.stats

import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.FlowCollector

class SummaryCollector(
    private val collector: FlowCollector<StatsSummary>
) : FlowCollector<List<SessionRecord>> {
    override suspend fun emit(value: List<SessionRecord>) {
        collector.emit(
            StatsSummary(
                value.sumOf { it.uploadBytes },
                value.sumOf { it.downloadBytes },
                value.sumOf { it.durationMs },
                value.size,
            )
        )
    }
}
