/*
 * Describes a worn cosmetic by key, colour pair and style, all nullable.
 */
package com.alsarix.client.data.remote.dto

data class WornCosmeticDto(
    val key: String? = null,
    val colorFrom: String? = null,
    val colorTo: String? = null,
    val style: String? = null,
)
