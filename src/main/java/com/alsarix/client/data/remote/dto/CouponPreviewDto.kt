package com.alsarix.client.data.remote.dto

/**
 * Результат предпросмотра купона. Все суммы — строки в минорных единицах.
 */
data class CouponPreviewDto(
    val valid: Boolean = false,
    val discountMinor: String? = null,
    val subtotalMinor: String? = null,
    val totalMinor: String? = null,
)
