/*
 * Pairs serverSeed with serverSeedHash, clientSeed and a balls count.
 */
package com.alsarix.client.data.remote.dto

data class PlinkoRevealedDto(
    val serverSeed: String? = null,
    val serverSeedHash: String? = null,
    val clientSeed: String? = null,
    val balls: Int = 0,
)
