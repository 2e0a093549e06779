package com.alsarix.client.ui.games

/**
 * Data class, so Tempos with equal fields compare equal. A capture dissolves over the same time as
 * the pause unless told otherwise.
 */
data class Tempo(val hop: Long, val die: Long, val pause: Long, val dissolve: Long = pause)
