/*
 * Pairs a round id with its crash point, which defaults to 1.0.
 */
package com.alsarix.client.data.remote.dto

data class CrashRecentDto(
    val id: String? = null,
    val crashPoint: Double = 1.0,
)
