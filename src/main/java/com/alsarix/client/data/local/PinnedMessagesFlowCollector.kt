/*
 * Reads the JSON list stored under the pinned messages key, decodes it, and emits it as a set.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PinnedMessagesFlowCollector(
    private val collector: FlowCollector<Set<String>>,
    private val appPreferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[AppPreferences.Keys.PINNED_MESSAGES]
        // toSet drops repeated entries, so a stored ["m","m"] is emitted as {"m"}.
        collector.emit(appPreferences.decodeList<String>(json, appPreferences.stringListType).toSet())
    }
}
