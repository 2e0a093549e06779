/*
 * Emits, for each Preferences snapshot, a map of achievement names to long values parsed from the
 * JSON object stored under the achievements key.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/** Achievement key to stored long value; empty when missing or malformed. */
class AchievementsCollector(
    private val collector: FlowCollector<Map<String, Long>>,
    private val appPreferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val map = runCatching {
            val json = JSONObject(value[AppPreferences.Keys.ACHIEVEMENTS]?.ifBlank { "{}" } ?: "{}")
            buildMap {
                // optLong yields 0 for a non-numeric value, so {"a":"x"} gives a -> 0.
                for (key in json.keys()) put(key, json.optLong(key))
            }
        }.getOrDefault(emptyMap())
        collector.emit(map)
    }
}
