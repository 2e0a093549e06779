package com.alsarix.client.data.model

/** A quick emoji reaction sent by a seat. */
data class GameSticker(val seat: Int, val emoji: String)
