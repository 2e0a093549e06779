package com.alsarix.client.ui.games

/** Which screen the games tab is showing. */
enum class GamePhase { LOBBY, WAITING, PLAYING, FINISHED }
