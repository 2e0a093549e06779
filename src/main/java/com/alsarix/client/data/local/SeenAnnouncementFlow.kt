/*
 * Turns each Preferences snapshot from the upstream flow into the stored seen-announcement String,
 * emitting null when the key is absent.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeenAnnouncementFlow(private val upstream: kotlinx.coroutines.flow.Flow<Preferences>) : Flow<String?> {
  override suspend fun collect(collector: FlowCollector<String?>) {
    // Each upstream snapshot yields one emission, even if this key did not change.
    upstream.collect { prefs ->
      collector.emit(prefs[AppPreferences.Keys.SEEN_ANNOUNCEMENT])
    }
  }
}
