/*
 * Exposes the stored refresh token as a cold Flow of nullable strings, collecting upstream through
 * a new RefreshTokenMapper.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RefreshTokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
	override suspend fun collect(collector: FlowCollector<String?>) {
		upstream.collect(RefreshTokenMapper(collector))
	}
}
