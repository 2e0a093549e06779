/*
 * Wraps a single expiresAt value, kept as a nullable string that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class SuspendResultDto(
    val expiresAt: String? = null,
)
