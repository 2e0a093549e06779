/*
 * Forwards the sound flag from each snapshot downstream, defaulting to true, so an unset key reads
 * as enabled.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SoundEnabledFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[AppPreferences.Keys.SOUND_ENABLED] ?: true)
    }
}
