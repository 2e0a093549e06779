/*
 * Describes one player's seat in a crash round as plain data.
 */
package com.alsarix.client.data.remote.dto

data class CrashSeatDto(
    val userId: String? = null,
    val name: String? = null,
    val avatarKey: String? = null,
    val stake: Int = 0,
    val cashedAt: Double? = null,
    val payout: Int = 0,
    val settled: Boolean = false,
)
