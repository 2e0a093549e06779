package com.alsarix.client.data.model

/**
 * A signed-in panel session.
 */
data class UserSession(
    val baseUrl: String = "",
    val username: String = "",
    val token: String = "",
    val subUrl: String? = null,
)
