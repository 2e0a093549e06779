/*
 * Describes one round keyed by id; built with no arguments, it gives 12 rows, null strings and
 * zeros.
 */
package com.alsarix.client.data.remote.dto

data class PlinkoRoundDto(
    val id: String? = null,
    val rows: Int = 12,
    val risk: String? = null,
    val bet: Int = 0,
    val payout: Int = 0,
    val bucket: Int = 0,
    val multiplier: Double = 0.0,
    val nonce: Int = 0,
    val createdAt: String? = null,
)
