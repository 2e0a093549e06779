/*
 * One past crash round: stake, optional cash-out points, payout and crash point.
 */
package com.alsarix.client.data.remote.dto

data class CrashHistoryDto(
    val id: String? = null,
    val stake: Int = 0,
    val autoCashOut: Double? = null,
    val cashedAt: Double? = null,
    val payout: Int = 0,
    val crashPoint: Double = 1.0,
    val createdAt: String? = null,
)
