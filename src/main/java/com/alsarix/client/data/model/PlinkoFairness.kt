/*
 * Carries the seed hash, client seed and nonce used to verify a round.
 */
package com.alsarix.client.data.model

data class PlinkoFairness(
    val serverSeedHash: String,
    val clientSeed: String,
    val nonce: Int,
)
