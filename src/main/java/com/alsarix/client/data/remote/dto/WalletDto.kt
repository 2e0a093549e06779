/*
 * Wallet summary: balance and total spent as minor-unit strings, plus currency, each defaulting to
 * null.
 */
package com.alsarix.client.data.remote.dto

data class WalletDto(
    val balanceMinor: String? = null,
    val totalSpentMinor: String? = null,
    val currency: String? = null
)
