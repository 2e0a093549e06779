package com.alsarix.client.data.remote.dto

/** Locul unui jucător: cine îl ocupă + progresul. */
data class GameSeatDto(
    val seat: Int = 0,
    val isBot: Boolean = false,
    val isMe: Boolean = false,
    val name: String? = null,
    val avatarKey: String? = null,
    val level: Int? = null,
    val forfeited: Boolean = false,
    val placement: Int? = null,
    val xpAwarded: Int = 0,
)
