/*
 * Turns each Preferences snapshot into an AccountProfile by decoding the ACCOUNT JSON string with
 * the gson held by AppPreferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import com.alsarix.client.data.model.AccountProfile

import kotlinx.coroutines.flow.FlowCollector

class AccountMapper(
	private val collector: FlowCollector<AccountProfile?>,
	private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
	/**
	 * A missing ACCOUNT key also emits null, so collectors cannot distinguish never-stored from
	 * undecodable data.
	 */
	override suspend fun emit(value: Preferences) {
		// Unparsable stored JSON is emitted as null.
		collector.emit(
			value[AppPreferences.Keys.ACCOUNT]?.let { json ->
				runCatching { preferences.gson.fromJson(json, AccountProfile::class.java) }.getOrNull()
			},
		)
	}
}
