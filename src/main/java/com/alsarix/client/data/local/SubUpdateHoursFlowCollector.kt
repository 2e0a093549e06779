/*
 * Turns every preferences snapshot into one hour-count emission, even when only unrelated keys
 * changed.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.core.AppConfig
import kotlinx.coroutines.flow.FlowCollector

class SubUpdateHoursFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits AppConfig.SUB_UPDATE_DEFAULT_HOURS, so the interval has a value
        // before anything is written; a stored value is passed on unchecked.
        collector.emit(value[AppPreferences.Keys.SUB_UPDATE_HOURS] ?: AppConfig.SUB_UPDATE_DEFAULT_HOURS)
    }
}
