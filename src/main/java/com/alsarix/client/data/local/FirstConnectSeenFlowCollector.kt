/*
 * Emits the stored first-connect-seen flag for each preference snapshot, and false whenever the
 * key is absent.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FirstConnectSeenFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.Keys.FIRST_CONNECT_SEEN] ?: false)
    }
}
