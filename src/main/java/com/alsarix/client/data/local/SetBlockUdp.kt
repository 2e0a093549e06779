/*
 * Writes the UDP blocking on/off flag into the given MutablePreferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBlockUdp(enabled: Boolean) {
    this[AppPreferences.Keys.BLOCK_UDP] = enabled
}
