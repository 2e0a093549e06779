/*
 * Cold flow of profile lists: every collect call wraps the caller's collector in a new
 * ConnectionProfilesCollector and collects upstream with it.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.data.model.ConnectionProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Stored connection profiles, decoded from JSON. */
class ConnectionProfilesFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences,
) : Flow<List<ConnectionProfile>> {
    override suspend fun collect(collector: FlowCollector<List<ConnectionProfile>>) {
        // Returns only when upstream ends.
        upstream.collect(ConnectionProfilesCollector(collector, appPreferences))
    }
}
