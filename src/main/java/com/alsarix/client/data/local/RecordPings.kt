/*
 * Appends each sample to its server's JSON array in a stored history string, then trims each array
 * to its newest ten entries.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys

internal suspend fun AppPreferences.recordPings(prefs: MutablePreferences, samples: Map<String, Int>) {
    if (samples.isEmpty()) return
    // A missing, blank or unparsable history becomes an empty object, so old data is discarded
    // instead of throwing.
    val root = runCatching {
        org.json.JSONObject(prefs[Keys.PING_HISTORY].orEmpty().ifBlank { "{}" })
    }.getOrElse { org.json.JSONObject() }
    for ((serverId, ms) in samples) {
        val arr = root.optJSONArray(serverId) ?: org.json.JSONArray()
        arr.put(ms)
        // Keep only the last 10 samples per server.
        val trimmed = org.json.JSONArray()
        // With 12 entries, start is 2, which keeps the last ten.
        val start = (arr.length() - 10).coerceAtLeast(0)
        for (i in start until arr.length()) trimmed.put(arr.optInt(i))
        root.put(serverId, trimmed)
    }
    prefs[Keys.PING_HISTORY] = root.toString()
}
