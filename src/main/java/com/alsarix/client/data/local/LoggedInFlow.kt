/*
 * Turns each DataStore preferences snapshot into a login flag, emitting false whenever the
 * logged-in key is absent.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoggedInFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { prefs ->
            collector.emit(prefs[AppPreferences.Keys.LOGGED_IN] ?: false)
        }
    }
}
