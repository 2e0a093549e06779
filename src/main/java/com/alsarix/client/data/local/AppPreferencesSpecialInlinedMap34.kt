package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AppPreferencesSpecialInlinedMap34(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * One Boolean per upstream snapshot, repeats not filtered.
     */
    public override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AppPreferencesSpecialInlinedMap34Collector(collector))
    }
}
