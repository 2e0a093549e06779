/*
 * Holds three required integers, seat, piece and from, and compares them by value.
 */
package com.alsarix.client.data.model

data class GameCapture(
    val seat: Int,
    val piece: Int,
    val from: Int,
)
