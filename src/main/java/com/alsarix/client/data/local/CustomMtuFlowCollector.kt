/*
 * Maps each preferences snapshot to the stored MTU value and forwards it downstream.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class CustomMtuFlowCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields 0 rather than null, so downstream always receives an Int.
        val mapped : Int = value[AppPreferences.Keys.CUSTOM_MTU] ?: 0
        collector.emit(mapped)
    }
}
