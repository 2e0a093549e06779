/*
 * Holds an optional clientSeed string, null unless the caller supplies one.
 */
package com.alsarix.client.data.remote.dto

data class RotateSeedRequest(
    val clientSeed: String? = null
)
