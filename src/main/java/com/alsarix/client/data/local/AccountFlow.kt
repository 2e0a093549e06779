/*
 * Exposes the stored account as a Flow of nullable AccountProfile values; each collection wraps
 * the collector in a new AccountMapper sharing the given AppPreferences, whose gson does the
 * decoding.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import com.alsarix.client.data.model.AccountProfile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountFlow(
	private val upstream: Flow<Preferences>,
	private val preferences: AppPreferences,
) : Flow<AccountProfile?> {
	override suspend fun collect(collector: FlowCollector<AccountProfile?>) {
		upstream.collect(AccountMapper(collector, preferences))
	}
}
