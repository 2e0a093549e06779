/*
 * Cold flow of ping history maps; each collect call wraps the caller's collector in a new
 * PingHistoryCollector and collects upstream Preferences with it.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Stored ping values per key; empty when missing or malformed. */
class PingHistoryFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences,
) : Flow<Map<String, List<Int>>> {
    override suspend fun collect(collector: FlowCollector<Map<String, List<Int>>>) {
        upstream.collect(PingHistoryCollector(collector, appPreferences))
    }
}
