/*
 * Removes both tokens, the stored account and the active service id from the passed preferences;
 * removing an absent key is harmless.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys

internal suspend fun AppPreferences.clearAccount(prefs: MutablePreferences) {
    prefs.remove(Keys.ACCESS_TOKEN)
    prefs.remove(Keys.REFRESH_TOKEN)
    prefs.remove(Keys.ACCOUNT)
    prefs.remove(Keys.ACTIVE_SERVICE_ID)
}
