/*
 * Forwards each snapshot's ACTIVE_SERVICE_ID value downstream, emitting null when that key has not
 * been written.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ActiveServiceIdMapper(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[AppPreferences.Keys.ACTIVE_SERVICE_ID])
	}
}
