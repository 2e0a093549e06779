/*
 * Forwards each snapshot's REFRESH_TOKEN value downstream, emitting null when that key is absent
 * from the preferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class RefreshTokenMapper(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[AppPreferences.Keys.REFRESH_TOKEN])
	}
}
