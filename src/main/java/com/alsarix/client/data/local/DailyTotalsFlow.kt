/*
 * Cold flow of daily totals lists; each collect call gives the caller's collector its own
 * DailyTotalsCollector and collects upstream through it.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.data.model.DayTotal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Stored daily totals, decoded from JSON. */
class DailyTotalsFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences,
) : Flow<List<DayTotal>> {
    override suspend fun collect(collector: FlowCollector<List<DayTotal>>) {
        // Suspends until upstream completes.
        upstream.collect(DailyTotalsCollector(collector, appPreferences))
    }
}
