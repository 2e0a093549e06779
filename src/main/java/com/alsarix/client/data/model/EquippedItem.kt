/*
 * Holds an equipped item's required key; every display and expiry field is optional and defaults
 * to null.
 */
package com.alsarix.client.data.model

data class EquippedItem(
    val key: String,
    val title: String? = null,
    val colorFrom: String? = null,
    val colorTo: String? = null,
    val imageUrl: String? = null,
    val style: String? = null,
    val expiresAt: String? = null
)
