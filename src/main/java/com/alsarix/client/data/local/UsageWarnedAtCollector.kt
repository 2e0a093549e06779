package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Stored usage-warning marker; 0 when it has never been set. */
class UsageWarnedAtCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key gives 0, so an unset marker and a stored 0 look the same.
        collector.emit(value[AppPreferences.Keys.USAGE_WARNED_AT] ?: 0)
    }
}
