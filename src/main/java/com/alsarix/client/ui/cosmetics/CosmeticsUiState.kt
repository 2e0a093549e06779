package com.alsarix.client.ui.cosmetics

import com.alsarix.client.data.model.CosmeticCatalogue

/**
 * isLoading starts true because the view model's init calls refresh() at once, so the first frame
 * shows loading.
 */
data class CosmeticsUiState(
    val catalogue: CosmeticCatalogue = CosmeticCatalogue(),
    val isLoading: Boolean = true,
    val error: String? = null,
    /** ID of the item currently being bought or equipped. */
    val busyId: String? = null,
    /** Title of the item just bought; cleared by dismissBought(). */
    val justBought: String? = null,
    val kind: String = "FRAME",
)
