/*
 * Trial claim result: an order id plus data gigabytes and days, both zero by default.
 */
package com.alsarix.client.data.remote.dto

data class TrialClaimDto(
    val orderId: String? = null,
    val dataGb: Int = 0,
    val days: Int = 0
)
