/*
 * Stores the connection mode as its enum name, so renaming a constant changes the stored value.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.model.ConnectionMode

internal fun MutablePreferences.setConnectionMode(mode: ConnectionMode) {
    this[AppPreferences.Keys.CONNECTION_MODE] = mode.name
}
