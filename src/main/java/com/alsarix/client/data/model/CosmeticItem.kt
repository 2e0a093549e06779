package com.alsarix.client.data.model

/**
 * One cosmetic item, as listed in a [CosmeticCatalogue].
 */
data class CosmeticItem(
    val id: String,
    val key: String,
    val kind: String,              // AVATAR | SKIN | FRAME
    val title: String,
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
    val source: String = SOURCE_SHOP,
    val unlockLevel: Int? = null,
) {
    /** True when the item's source is a level reward rather than the shop. */
    val fromLevel: Boolean get() = source == SOURCE_LEVEL

    companion object {
        /**
         * CosmeticCatalogue.ofKind compares kinds exactly, so a different spelling or case matches
         * nothing.
         */
        const val KIND_AVATAR = "AVATAR"
        const val KIND_SKIN = "SKIN"
        const val KIND_FRAME = "FRAME"

        /**
         * Any source other than SOURCE_LEVEL, including unknown strings, leaves fromLevel false.
         */
        const val SOURCE_SHOP = "SHOP"
        const val SOURCE_LEVEL = "LEVEL"
    }
}
