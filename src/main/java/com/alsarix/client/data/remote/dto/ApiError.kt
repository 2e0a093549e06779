/*
 * Error payload with an optional code and string lists keyed by name, both defaulting to null.
 */
package com.alsarix.client.data.remote.dto

data class ApiError(
    val code: String? = null,
    val details: Map<String, List<String>>? = null,
)
