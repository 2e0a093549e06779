/*
 * The defaults describe a loading state with no coupons and no error.
 */
package com.alsarix.client.ui.coupons

import com.alsarix.client.data.model.PrizeCoupon

data class CouponsUiState(
    val coupons: List<PrizeCoupon> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
