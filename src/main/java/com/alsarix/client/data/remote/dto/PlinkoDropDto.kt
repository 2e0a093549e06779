/*
 * Holds one drop's result as an immutable value; built with no arguments, it gives null strings,
 * 12 rows and zeros.
 */
package com.alsarix.client.data.remote.dto

data class PlinkoDropDto(
    val roundId: String? = null,
    val nonce: Int = 0,
    val rows: Int = 12,
    val risk: String? = null,
    val bet: Int = 0,
    val path: List<Boolean>? = null,
    val bucket: Int = 0,
    val multiplier: Double = 0.0,
    val payout: Int = 0,
    val balance: Int = 0,
    val serverSeedHash: String? = null,
    val clientSeed: String? = null,
)
