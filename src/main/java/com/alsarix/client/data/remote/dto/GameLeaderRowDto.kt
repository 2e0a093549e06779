/*
 * Holds one ranked row: position, name, avatar key and URL, then level, rating, wins, losses and
 * played counts.
 */
package com.alsarix.client.data.remote.dto

data class GameLeaderRowDto(
    val position: Int = 0,
    val name: String? = null,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val level: Int = 1,
    val rating: Int = 0,
    val wins: Int = 0,
    val losses: Int = 0,
    val played: Int = 0
)
