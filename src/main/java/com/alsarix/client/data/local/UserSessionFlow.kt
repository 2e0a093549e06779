/*
 * Rebuilds a UserSession from each preferences snapshot, or emits null when neither a panel URL
 * nor a subscription URL is stored.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.data.model.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserSessionFlow(private val flow: Flow<Preferences>) : Flow<UserSession?> {
    override suspend fun collect(collector: FlowCollector<UserSession?>) {
        flow.collect { prefs ->
            val baseUrl = prefs[AppPreferences.Keys.PANEL_URL]
            // Either non-blank URL is enough: a blank panel URL with a stored sub URL still yields
            // a session whose baseUrl, username and token may be empty.
            val session = if (baseUrl.isNullOrBlank() && prefs[AppPreferences.Keys.SUB_URL].isNullOrBlank()) {
                null
            } else {
                UserSession(
                    baseUrl = baseUrl.orEmpty(),
                    username = prefs[AppPreferences.Keys.USERNAME].orEmpty(),
                    token = prefs[AppPreferences.Keys.TOKEN].orEmpty(),
                    subUrl = prefs[AppPreferences.Keys.SUB_URL],
                )
            }
            collector.emit(session)
        }
    }
}
