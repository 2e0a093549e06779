/*
 * Bet request needing an integer stake; autoCashOut is optional and defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class PlaceCrashBetRequest(
    val stake: Int,
    val autoCashOut: Double? = null,
)
