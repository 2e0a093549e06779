/*
 * Holds one ranked row of stats; only avatarKey and avatarUrl accept null, and no field has a
 * default.
 */
package com.alsarix.client.data.model

data class GameLeaderRow(
    val position: Int,
    val name: String,
    val avatarKey: String?,
    val avatarUrl: String?,
    val level: Int,
    val rating: Int,
    val wins: Int,
    val losses: Int,
    val played: Int,
)
