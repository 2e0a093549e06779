/*
 * Describes wheel availability, its segments and today's spin usage; a missing enabled flag counts
 * as enabled.
 */
package com.alsarix.client.data.remote.dto

data class SpinStatusDto(
    val enabled: Boolean = true,
    val segments: List<SpinSegmentDto>? = null,
    val alreadySpun: Boolean = false,
    val todaysPrize: String? = null,
    // Missing fields default to 0 used, 1 allowed, 0 left.
    val spinsUsed: Int = 0,
    val spinsAllowed: Int = 1,
    val spinsLeft: Int = 0,
    val nextSpinAt: String? = null
)
