/*
 * Exposes the hidden messages as a cold Flow of string sets. Nothing is read until collect runs,
 * and then every upstream Preferences snapshot passes through a HiddenMessagesFlowCollector.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenMessagesFlow(
    private val upstream: Flow<Preferences>,
    private val appPreferences: AppPreferences
) : Flow<Set<String>> {
    /**
     * A fresh wrapper is built on each collect call. Snapshots where this key is unchanged are
     * still forwarded.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(
            HiddenMessagesFlowCollector(
                collector = collector,
                appPreferences = appPreferences
            )
        )
    }
}
