/*
 * Nothing is read until collect runs. Each upstream Preferences snapshot is then routed through a
 * SessionsFlowCollector, which supplies the Gson type that SessionRecord decoding needs.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.data.model.SessionRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Decodes the stored SessionRecord list from Preferences
internal class SessionsFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences
) : Flow<List<SessionRecord>> {
    /**
     * A new SessionsFlowCollector is created on each collect call. Snapshots where the sessions
     * key is unchanged are still decoded and emitted.
     */
    override suspend fun collect(collector: FlowCollector<List<SessionRecord>>) {
        upstream.collect(
            SessionsFlowCollector(
                collector = collector,
                appPreferences = appPreferences
            )
        )
    }
}
