/*
 * Carries a shorter record for one service, with its renewal and suspension details.
 */
package com.alsarix.client.data.remote.dto

/**
 * Missing flags default to false and suspendedDaysTotal to 0; the traffic byte counts stay
 * strings.
 */
data class ServiceSummaryDto(
    val id: String? = null,
    val status: String? = null,
    val planName: String? = null,
    val trafficLimitBytes: String? = null,
    val trafficUsedBytes: String? = null,
    val expiresAt: String? = null,
    val daysRemaining: Int? = null,
    val hasCredentials: Boolean = false,
    val canRenew: Boolean = false,
    val suspendedAt: String? = null,
    val suspendedDaysTotal: Int = 0,
    val autoRenew: Boolean = false,
)
