/*
 * Request body for a play move, carrying just one integer piece value.
 */
package com.alsarix.client.data.remote.dto

data class PlayMoveRequest(val piece: Int)
