/*
 * Holds a worn cosmetic's key with optional colors and style, each null by default.
 */
package com.alsarix.client.data.model

data class WornCosmetic(
    val key: String,
    val colorFrom: String? = null,
    val colorTo: String? = null,
    val style: String? = null,
)
