/*
 * Describes one equipped item by key, title, two colour strings, image URL, style and expiresAt
 * text, all nullable and null by default.
 */
package com.alsarix.client.data.remote.dto

data class EquippedItemDto(
    val key: String? = null,
    val title: String? = null,
    val colorFrom: String? = null,
    val colorTo: String? = null,
    val imageUrl: String? = null,
    val style: String? = null,
    val expiresAt: String? = null
)
