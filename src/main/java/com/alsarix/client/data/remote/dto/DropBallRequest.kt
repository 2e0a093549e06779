/*
 * Request body with risk, rows and bet, all required with no defaults.
 */
package com.alsarix.client.data.remote.dto

data class DropBallRequest(
    val risk: String,
    val rows: Int,
    val bet: Int,
)
