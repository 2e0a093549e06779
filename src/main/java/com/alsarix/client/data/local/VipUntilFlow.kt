package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Exposes the stored VIP_UNTIL value as a Flow of non-null Longs, collecting upstream through a
 * new VipUntilMapper.
 */
class VipUntilFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
	override suspend fun collect(collector: FlowCollector<Long>) {
		upstream.collect(VipUntilMapper(collector))
	}
}
