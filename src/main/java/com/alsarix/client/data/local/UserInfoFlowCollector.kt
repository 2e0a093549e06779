/*
 * Decodes the stored user-info JSON from each preference snapshot into SubscriptionUserInfo and
 * emits it, or null when no string is stored.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.data.model.SubscriptionUserInfo
import kotlinx.coroutines.flow.FlowCollector

class UserInfoFlowCollector(
    private val collector: FlowCollector<SubscriptionUserInfo?>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val json = value[AppPreferences.Keys.USER_INFO]
        // Unparseable stored JSON yields null instead of failing the flow
        val info = json?.let { 
            runCatching { preferences.gson.fromJson(it, SubscriptionUserInfo::class.java) }.getOrNull() 
        }
        // One value goes downstream per upstream snapshot, null included, so collectors see each
        // change.
        collector.emit(info)
    }
}
