/*
 * Wraps a payload of type T with a message and ApiError; success defaults to false.
 */
package com.alsarix.client.data.remote.dto

data class ApiEnvelope<T>(
    val success: Boolean = false,
    val data: T? = null,
    val message: String? = null,
    val error: ApiError? = null
)
