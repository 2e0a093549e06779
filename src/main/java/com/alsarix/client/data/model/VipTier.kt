/*
 * Pairs a month count with a Long price; neither field has a default.
 */
package com.alsarix.client.data.model

data class VipTier(val months: Int, val priceMinor: Long)
