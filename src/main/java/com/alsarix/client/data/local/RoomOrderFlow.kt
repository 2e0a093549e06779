/*
 * Exposes the room order as a cold Flow of string lists. Nothing is read until collect runs, and
 * then every upstream Preferences snapshot passes through a RoomOrderFlowCollector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RoomOrderFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences
) : Flow<List<String>> {
    /**
     * A fresh wrapper is built on each collect call. Snapshots where this key is unchanged are
     * still forwarded.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            RoomOrderFlowCollector(
                collector = collector,
                appPreferences = appPreferences
            )
        )
    }
}
