/*
 * Edit block that stores the given epoch-millisecond value under VIP_UNTIL, matching the transform
 * type DataStore edit accepts.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

class VipUntilEdit(private val epochMillis: Long) : suspend (MutablePreferences) -> Unit {
	override suspend fun invoke(preferences: MutablePreferences) {
		preferences[AppPreferences.Keys.VIP_UNTIL] = epochMillis
	}
}
