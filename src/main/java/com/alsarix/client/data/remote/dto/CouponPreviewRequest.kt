package com.alsarix.client.data.remote.dto

/** Запрос предпросмотра купона. */
data class CouponPreviewRequest(
    /** id выбранного тарифа. */
    val planId: String,
    val code: String,
)
