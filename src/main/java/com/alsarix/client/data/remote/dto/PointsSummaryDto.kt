/*
 * Carries the points balance, lifetime totals, conversion step rates, minimum points, redeemable
 * amount and whether redeeming is allowed.
 */
package com.alsarix.client.data.remote.dto

data class PointsSummaryDto(
    val balance: Int = 0,
    val lifetimeEarned: Int = 0,
    val lifetimeSpent: Int = 0,
    val pointsPerStep: Int = 100,
    val tomanPerStep: Int = 1000,
    val minPoints: Int = 100,
    val redeemableMinor: String? = null,
    val canRedeem: Boolean = false,
)
