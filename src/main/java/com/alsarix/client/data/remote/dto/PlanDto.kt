/*
 * Holds one plan offer as plain data, where only id is required and everything else may be null or
 * falls back to a constructor default.
 */
package com.alsarix.client.data.remote.dto

/**
 * Price and traffic amounts are nullable strings rather than numbers, so callers must parse them
 * and handle absent values.
 */
data class PlanDto(
    val id: String,
    val category: String? = null,
    val title: String? = null,
    val productName: String? = null,
    val description: String? = null,
    val features: List<String>? = null,
    val locations: List<LocationDto>? = null,
    val durationDays: Int = 0,
    val trafficBytes: String? = null,
    val deviceLimit: Int = 1,
    val priceMinor: String? = null,
    val originalPriceMinor: String? = null,
    val discountBps: Int = 0,
    val currency: String? = null,
    val stockRemaining: Int? = null,
    val soldOut: Boolean = false,
    val badge: String? = null,
    val highlight: Boolean = false,
)
