package com.alsarix.client.data.model

/** One legal move for the side to roll. */
data class GameMove(
    val piece: Int,
    val to: Int,
    val captures: Int,
    val finishes: Boolean,
)
