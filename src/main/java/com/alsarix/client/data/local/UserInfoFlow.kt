/*
 * Turns preference snapshots into a stream of nullable SubscriptionUserInfo; each collect builds a
 * UserInfoFlowCollector that shares the given AppPreferences, whose gson instance does the
 * parsing.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.alsarix.client.data.model.SubscriptionUserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserInfoFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<SubscriptionUserInfo?> {
    override suspend fun collect(collector: FlowCollector<SubscriptionUserInfo?>) {
        flow.collect(UserInfoFlowCollector(collector, preferences))
    }
}
