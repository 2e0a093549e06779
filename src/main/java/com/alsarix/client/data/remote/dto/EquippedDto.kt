/*
 * Groups the avatar, frame and skin slots; each slot defaults to null, so any may be missing.
 */
package com.alsarix.client.data.remote.dto

data class EquippedDto(
    val avatar: EquippedItemDto? = null,
    val frame: EquippedItemDto? = null,
    val skin: EquippedItemDto? = null
)
