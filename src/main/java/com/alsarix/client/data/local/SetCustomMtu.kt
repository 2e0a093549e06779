/*
 * Stores the custom MTU exactly as given, with no range check here.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setCustomMtu(mtu: Int) {
    this[AppPreferences.Keys.CUSTOM_MTU] = mtu
}
