/*
 * Immutable value holding round, daily and level settings; every property has a default, so it can
 * be built with no arguments.
 */
package com.alsarix.client.data.remote.dto

data class WordConfigDto(
    val enabled: Boolean = true,
    val roundWords: Int = 10,
    val roundSeconds: Int = 600,
    val dailyWords: Int = 50,
    val usedToday: Int = 0,
    val remainingToday: Int = 0,
    val levels: List<WordLevelDto>? = null,
    val activeRoundId: String? = null,
)
