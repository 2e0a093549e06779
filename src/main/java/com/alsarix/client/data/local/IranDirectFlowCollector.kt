/*
 * Turns every preferences snapshot into one Boolean emission, even when only unrelated keys
 * changed.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IranDirectFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits false, so a store where the key was never written reads as false.
        collector.emit(value[AppPreferences.Keys.IRAN_DIRECT] ?: false)
    }
}
