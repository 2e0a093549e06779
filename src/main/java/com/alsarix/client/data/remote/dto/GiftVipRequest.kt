/*
 * Holds a required display name and month count, neither with a default.
 */
package com.alsarix.client.data.remote.dto

data class GiftVipRequest(
    val displayName: String,
    val months: Int,
)
