/*
 * Describes one VIP tier by month count; priceMinor is kept as a string, not a number.
 */
package com.alsarix.client.data.remote.dto

data class VipTierDto(
    val months: Int = 0,
    val priceMinor: String? = null,
)
