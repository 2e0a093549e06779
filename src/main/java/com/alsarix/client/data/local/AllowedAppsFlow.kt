/*
 * Maps DataStore preference snapshots to the set of allowed apps: each collect wraps the
 * downstream collector in an AllowedAppsFlowCollector, which decodes the stored list through
 * AppPreferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AllowedAppsFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: AppPreferences,
) : Flow<Set<String>> {
    /**
     * Every collector decodes through the same AppPreferences instance.
     */
    public override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(AllowedAppsFlowCollector(collector, preferences))
    }
}
