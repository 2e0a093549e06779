/*
 * Emits the usage-alerts flag once per snapshot, even if unchanged, defaulting to true when the
 * key is unset.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UsageAlertsFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.Keys.USAGE_ALERTS] ?: true)
    }
}
