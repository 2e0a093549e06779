/*
 * Writes the schedule's enabled flag, on and off minutes and days value into one preferences
 * object, each under its own key.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeSchedule(
    preferences: MutablePreferences,
    enabled: Boolean,
    onMinute: Int,
    offMinute: Int,
    days: Int,
) {
    preferences[AppPreferences.Keys.SCHEDULE_ENABLED] = enabled
    // Minutes and days are stored as given, and nothing here checks their range.
    preferences[AppPreferences.Keys.SCHEDULE_ON_MINUTE] = onMinute
    preferences[AppPreferences.Keys.SCHEDULE_OFF_MINUTE] = offMinute
    preferences[AppPreferences.Keys.SCHEDULE_DAYS] = days
}
