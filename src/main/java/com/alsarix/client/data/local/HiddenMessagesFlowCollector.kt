/*
 * Reads the JSON list stored under the hidden messages key, decodes it, and emits it as a set.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenMessagesFlowCollector(
    private val collector: FlowCollector<Set<String>>,
    private val appPreferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[AppPreferences.Keys.HIDDEN_MESSAGES]
        // toSet drops repeated entries, so a stored ["a","a","b"] is emitted as {"a","b"}.
        collector.emit(appPreferences.decodeList<String>(json, appPreferences.stringListType).toSet())
    }
}
