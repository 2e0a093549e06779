/*
 * Turns each Preferences snapshot into the app lock flag for the downstream collector, sending
 * false whenever the key is unset.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppLockFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.Keys.APP_LOCK] ?: false)
    }
}
