/*
 * Holds three integers, seat, piece and from, each defaulting to zero.
 */
package com.alsarix.client.data.remote.dto

data class GameCaptureDto(
    val seat: Int = 0,
    val piece: Int = 0,
    val from: Int = 0
)
