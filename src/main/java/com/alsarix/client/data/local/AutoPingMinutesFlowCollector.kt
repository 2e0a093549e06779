/*
 * Reads the auto-ping interval from one preference snapshot, falls back to the AppConfig default,
 * clamps it to the AppConfig bounds and passes it downstream.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.core.AppConfig
import kotlinx.coroutines.flow.FlowCollector

public class AutoPingMinutesFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The default is applied before clamping: missing gives 5, stored 0 gives 1, stored 5000
        // gives 2880.
        val mapped : Int = (value[AppPreferences.Keys.AUTO_PING_MIN] ?: AppConfig.AUTO_PING_DEFAULT_MINUTES).coerceIn(AppConfig.AUTO_PING_MIN_MINUTES, AppConfig.AUTO_PING_MAX_MINUTES)
        // Nothing filters repeats here, so equal intervals from successive snapshots are each
        // emitted.
        collector.emit(mapped)
    }
}
