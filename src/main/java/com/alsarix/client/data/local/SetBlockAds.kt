/*
 * Writes the ad blocking on/off flag into the given MutablePreferences.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBlockAds(enabled: Boolean) {
    this[AppPreferences.Keys.BLOCK_ADS] = enabled
}
