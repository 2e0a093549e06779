/*
 * Emits each snapshot's VIP_UNTIL millis, substituting 0L when unset, so collectors never see null
 * for a missing value.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class VipUntilMapper(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[AppPreferences.Keys.VIP_UNTIL] ?: 0L)
	}
}
