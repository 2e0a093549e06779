package com.alsarix.client.data.model

/**
 * A points balance together with a list of cosmetic items.
 */
data class CosmeticCatalogue(
    val balance: Int = 0,
    val items: List<CosmeticItem> = emptyList(),
) {
    /**
     * Exact, case-sensitive match; an unknown kind yields an empty list.
     */
    fun ofKind(kind: String): List<CosmeticItem> = items.filter { it.kind == kind }
}
