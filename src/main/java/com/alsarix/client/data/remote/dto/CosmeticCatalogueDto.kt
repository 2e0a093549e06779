/*
 * Response shapes for the cosmetics shop: a catalogue with the points balance and a nullable item
 * list.
 */
package com.alsarix.client.data.remote.dto

/** The cosmetics shop: the points balance and every item. */
data class CosmeticCatalogueDto(
    val balance: Int = 0,
    val items: List<CosmeticItemDto>? = null,
)

/**
 * One shop item; every property has a default, so the class also has a no-argument constructor,
 * and absent fields stay null, false or 0.
 */
data class CosmeticItemDto(
    val id: String? = null,
    val key: String? = null,
    val kind: String? = null,
    val title: String? = null,
    val description: String? = null,
    val pricePoints: Int = 0,
    val colorFrom: String? = null,
    val colorTo: String? = null,
    val imageUrl: String? = null,
    val style: String? = null,
    val durationDays: Int? = null,
    val vipOnly: Boolean = false,
    val owned: Boolean = false,
    val equipped: Boolean = false,
    val expiresAt: String? = null,
    val locked: Boolean = false,
    val source: String? = null,
    val unlockLevel: Int? = null,
)
