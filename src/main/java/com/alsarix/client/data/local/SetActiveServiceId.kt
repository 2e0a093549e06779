package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

// A null id clears the stored active service.
internal fun MutablePreferences.setActiveServiceId(id: String?) {
    // Removing a key that is absent leaves the preferences unchanged.
    if (id == null) remove(AppPreferences.Keys.ACTIVE_SERVICE_ID)
    else this[AppPreferences.Keys.ACTIVE_SERVICE_ID] = id
}
