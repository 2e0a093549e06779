/*
 * Records the remember-me choice by writing the flag under REMEMBER_ME.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeRememberMe(preferences: MutablePreferences, remember: Boolean) {
    preferences[AppPreferences.Keys.REMEMBER_ME] = remember
}
