/*
 * Pairs a seat number with an optional emoji; defaults: seat 0, no emoji.
 */
package com.alsarix.client.data.remote.dto

data class GameStickerDto(
    val seat: Int = 0,
    val emoji: String? = null,
)
