/*
 * Saves the room sort as its enum constant's name string under ROOM_SORT.
 */
package com.alsarix.client.data.local

import androidx.datastore.preferences.core.MutablePreferences

suspend fun writeRoomSort(preferences: MutablePreferences, sort: RoomSort) {
    preferences[AppPreferences.Keys.ROOM_SORT] = sort.name
}
