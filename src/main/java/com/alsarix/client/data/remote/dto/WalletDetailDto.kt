/*
 * Detailed wallet state: minor-unit amounts as strings, currency, optional pending top-up and
 * transactions, all defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class WalletDetailDto(
    val balanceMinor: String? = null,
    val totalToppedUpMinor: String? = null,
    val totalSpentMinor: String? = null,
    val currency: String? = null,
    val pendingTopUp: PendingTopUpDto? = null,
    val transactions: List<WalletTxDto>? = null
)
