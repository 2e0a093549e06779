/*
 * Turns each Preferences snapshot from the upstream flow into the stored schedule-off minute,
 * emitting -1 when the key is absent.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduleOffMinuteFlow(private val upstream: kotlinx.coroutines.flow.Flow<Preferences>) : Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) {
    // Each upstream snapshot yields one emission, even if this key did not change.
    upstream.collect { prefs ->
      collector.emit(prefs[AppPreferences.Keys.SCHEDULE_OFF_MINUTE] ?: -1)
    }
  }
}
