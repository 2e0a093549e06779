/*
 * Exposes the remember-me setting as a Flow of non-null Booleans, collecting upstream Preferences
 * through a new RememberMeMapper.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RememberMeFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		upstream.collect(RememberMeMapper(collector))
	}
}
