package com.alsarix.client.data.model

/** One seat in a match. A bot seat has isBot=true. */
data class GameSeat(
    val seat: Int,
    val isBot: Boolean,
    val isMe: Boolean,
    val name: String?,
    val avatarKey: String?,
    val level: Int?,
    /** true for a seat that forfeited. */
    val forfeited: Boolean,
    /** finishing place, if known. */
    val placement: Int?,
    /** the XP this seat earned for the match. */
    val xpAwarded: Int,
)
