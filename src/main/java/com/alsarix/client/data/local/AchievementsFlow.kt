package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Achievement key to stored long value; empty when missing or malformed. */
class AchievementsFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences,
) : Flow<Map<String, Long>> {
    /**
     * Each collector gets its own upstream subscription and receives one map per preferences
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, Long>>) {
        upstream.collect(AchievementsCollector(collector, appPreferences))
    }
}
