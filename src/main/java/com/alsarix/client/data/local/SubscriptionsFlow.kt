/*
 * Turns each preferences snapshot into a list of subscriptions by passing the stored subscriptions
 * value, possibly null, to AppPreferences.decodeList.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.Subscription
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubscriptionsFlow(
    private val flow: Flow<Preferences>,
    private val appPreferences: AppPreferences,
) : Flow<List<Subscription>> {
    override suspend fun collect(collector: FlowCollector<List<Subscription>>) {
        flow.collect { prefs ->
            val raw = prefs[AppPreferences.Keys.SUBSCRIPTIONS]
            // The anonymous TypeToken subclass keeps the generic list type at runtime so decoding
            // can produce Subscription elements.
            val type = object : TypeToken<List<Subscription>>() {}.type
            collector.emit(appPreferences.decodeList(raw, type))
        }
    }
}
