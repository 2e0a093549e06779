/*
 * Turns each stored preferences snapshot into the set of allowed app strings and forwards it
 * downstream, emitting once per snapshot.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.FlowCollector

public class AllowedAppsFlowCollector(
    private val collector: FlowCollector<Set<String>>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw : String? = value[AppPreferences.Keys.ALLOWED_APPS]
        val type : Type = object : TypeToken<List<String>>() {}.type
        // Decoding goes through AppPreferences with a list type token, and converting to a set
        // drops duplicate entries.
        val mapped : Set<String> = preferences.decodeList<String>(raw, type).toSet()
        collector.emit(mapped)
    }
}
