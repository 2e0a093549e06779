/*
 * Holds an optional revealed seed record and optional current fairness data.
 */
package com.alsarix.client.data.remote.dto

data class PlinkoSeedDto(
    val revealed: PlinkoRevealedDto? = null,
    val current: PlinkoFairnessDto? = null,
)
