package com.alsarix.client.data.remote.dto

/** The live match snapshot. */
data class GameMatchDto(
    val id: String? = null,
    val kind: String? = null,
    val mode: String? = null,
    val status: String? = null,
    val seatCount: Int = 4,
    val mySeat: Int? = null,
    val turnSeat: Int? = null,
    val turnSeconds: Int = 15,
    val turnExpiresAt: String? = null,
    val roll: Int? = null,
    val rollSeq: Int? = null,
    val moves: List<GameMoveDto>? = null,
    val noMoves: Boolean = false,
    val pieces: Map<String, List<Int>>? = null,
    val finished: List<Int>? = null,
    val players: List<GameSeatDto>? = null,
    val recent: List<GameTurnDto>? = null,
    val stickers: List<GameStickerDto>? = null,
)
