package com.alsarix.client.data.remote.dto

/** Betting bounds and max win cap. */
data class CrashLimitsDto(
    val min: Int = 10,
    val max: Int = 500,
    val maxWin: Int = 50000,
)
