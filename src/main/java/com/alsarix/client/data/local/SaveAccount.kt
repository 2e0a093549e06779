/*
 * Stores the account as Gson JSON, or removes the stored entry when given null.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.alsarix.client.data.local.AppPreferences.Keys
import com.alsarix.client.data.model.AccountProfile

internal suspend fun AppPreferences.saveAccount(account: AccountProfile?, prefs: MutablePreferences) {
    if (account == null) prefs.remove(Keys.ACCOUNT) else prefs[Keys.ACCOUNT] = gson.toJson(account)
}
