/*
 * Decodes the daily totals list from each Preferences snapshot with AppPreferences.decodeList and
 * emits it downstream, once per snapshot.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.alsarix.client.data.model.DayTotal
import kotlinx.coroutines.flow.FlowCollector

/** Stored daily totals, decoded from JSON. */
class DailyTotalsCollector(
    private val collector: FlowCollector<List<DayTotal>>,
    private val appPreferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An anonymous TypeToken keeps the DayTotal element type that erasure would drop from a
        // plain List class.
        val type = object : TypeToken<List<DayTotal>>() {}.type
        collector.emit(appPreferences.decodeList(value[AppPreferences.Keys.DAILY_TOTALS], type))
    }
}
