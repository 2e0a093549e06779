package com.alsarix.client.data.remote.dto

/**
 * Подтверждение ставки вместе с балансом после неё.
 */
data class CrashBetPlacedDto(
    val betId: String? = null,
    val roundId: String? = null,
    val stake: Int = 0,
    val autoCashOut: Double? = null,
    val balance: Int = 0,
)
