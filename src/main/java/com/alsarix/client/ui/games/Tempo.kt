package com.alsarix.client.ui.games

/**
 * Data class, so Tempos with equal fields compare equal.
 */
data class Tempo(val hop: Long, val pause: Long, val dissolve: Long)
