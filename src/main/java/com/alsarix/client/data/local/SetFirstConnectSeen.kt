/*
 * Marks the first connection as seen by setting the flag to true; nothing here resets it.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setFirstConnectSeen() {
    this[AppPreferences.Keys.FIRST_CONNECT_SEEN] = true
}
