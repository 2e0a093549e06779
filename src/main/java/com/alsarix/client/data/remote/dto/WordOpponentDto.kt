/*
 * Holds an opponent's solved and failed counts and a finished flag.
 */
package com.alsarix.client.data.remote.dto

data class WordOpponentDto(
    val solved: Int = 0,
    val failed: Int = 0,
    val finished: Boolean = false,
)
