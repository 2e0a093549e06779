package com.alsarix.client.data.remote.dto

/** One playable move. */
data class GameMoveDto(
    val piece: Int = 0,
    val to: Int = 0,
    val captures: Int = 0,
    val finishes: Boolean = false,
)
