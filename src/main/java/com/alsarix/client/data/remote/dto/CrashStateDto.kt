/*
 * Bundles the online count, round, seat list and mine entry into one snapshot.
 */
package com.alsarix.client.data.remote.dto

data class CrashStateDto(
    val online: Int = 0,
    val round: CrashRoundDto? = null,
    val seats: List<CrashSeatDto>? = null,
    val mine: CrashMineDto? = null,
)
