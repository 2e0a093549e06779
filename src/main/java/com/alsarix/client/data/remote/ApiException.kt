package com.alsarix.client.data.remote

/**
 * A failed API call: the server's error [code] and [message], per-field validation [details] and
 * the HTTP status when there was a response.
 */
class ApiException(
    val code: String?,
    override val message: String,
    val details: Map<String, List<String>> = emptyMap(),
    val httpStatus: Int? = null,
) : Exception(message) {
    /** The message to show the user; null when the server sent none. */
    val displayMessage: String? get() = message.takeIf { it.isNotBlank() }

    /** Validation messages keyed by field name. */
    val fieldErrors: Map<String, List<String>> get() = details
}
