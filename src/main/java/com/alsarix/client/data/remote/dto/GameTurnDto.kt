package com.alsarix.client.data.remote.dto

/** Tură jucată. */
data class GameTurnDto(
    val seq: Int = 0,
    val seat: Int = 0,
    val piece: Int = -1,
    val roll: Int = 0,
    val from: Int = -1,
    val to: Int = -1,
    val captures: List<GameCaptureDto>? = null,
    val timedOut: Boolean = false,
)
