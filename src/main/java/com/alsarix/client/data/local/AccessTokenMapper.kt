/*
 * Forwards the ACCESS_TOKEN value of each upstream Preferences snapshot downstream, emitting null
 * whenever that key is absent.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class AccessTokenMapper(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[AppPreferences.Keys.ACCESS_TOKEN])
	}
}
