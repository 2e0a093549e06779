package com.alsarix.client.data.model

/**
 * What the user currently has equipped. Each slot is null when that slot is empty.
 */
data class EquippedCosmetics(
    val avatar: EquippedItem? = null,
    val frame: EquippedItem? = null,
    val skin: EquippedItem? = null,
)
