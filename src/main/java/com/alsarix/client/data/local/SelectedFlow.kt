/*
 * Emits the stored selected value from each preferences snapshot, passing null through when the
 * key was never written.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectedFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect { prefs ->
            collector.emit(prefs[AppPreferences.Keys.SELECTED])
        }
    }
}
