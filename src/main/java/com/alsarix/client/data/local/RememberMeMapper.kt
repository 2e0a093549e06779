/*
 * Emits each snapshot's REMEMBER_ME flag, defaulting to true when the key has never been written,
 * so absence means enabled.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class RememberMeMapper(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[AppPreferences.Keys.REMEMBER_ME] ?: true)
	}
}
