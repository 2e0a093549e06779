/*
 * Holds a kind, a mode and a seat count, each required because none has a default.
 */
package com.alsarix.client.data.remote.dto

data class JoinGameRequest(
    val kind: String,
    val mode: String,
    val seatCount: Int
)
