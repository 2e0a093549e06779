/*
 * Describes the current tier's key, label and colour, the tier ladder, and progress toward the
 * next tier, with amounts held as nullable strings.
 */
package com.alsarix.client.data.remote.dto

data class RankDto(
    val tier: Int = 0,
    val key: String? = null,
    val label: String? = null,
    val color: String? = null,
    val ladder: List<RankTierDto> = emptyList(),
    val nextKey: String? = null,
    val nextLabel: String? = null,
    val nextAtMinor: String? = null,
    val spentMinor: String? = null,
    val remainingMinor: String? = null,
)
