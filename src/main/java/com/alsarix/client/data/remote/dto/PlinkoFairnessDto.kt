/*
 * Groups the seed hash, client seed and nonce as one value.
 */
package com.alsarix.client.data.remote.dto

data class PlinkoFairnessDto(
    val serverSeedHash: String? = null,
    val clientSeed: String? = null,
    val nonce: Int = 0,
)
