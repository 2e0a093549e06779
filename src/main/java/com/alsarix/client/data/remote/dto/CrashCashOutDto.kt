package com.alsarix.client.data.remote.dto

/**
 * Результат вывода: множитель фиксации и выплата.
 */
data class CrashCashOutDto(
    val cashedAt: Double = 0.0,
    val payout: Int = 0,
)
