package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/** Stored ping values per key; empty when missing or malformed. */
class PingHistoryCollector(
    private val collector: FlowCollector<Map<String, List<Int>>>,
    private val appPreferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val map = runCatching {
            // Missing or blank text parses as {}. Malformed JSON is caught and gives an empty map.
            val json = JSONObject(value[AppPreferences.Keys.PING_HISTORY]?.ifBlank { "{}" } ?: "{}")
            buildMap {
                for (key in json.keys()) {
                    // Elements that are not numbers become 0, so [12,"x",30] gives [12, 0, 30].
                    val arr = json.optJSONArray(key)
                    // A key without an array still appears, with an empty list
                    put(key, if (arr == null) emptyList() else (0 until arr.length()).map { arr.optInt(it) })
                }
            }
        }.getOrDefault(emptyMap())
        collector.emit(map)
    }
}
