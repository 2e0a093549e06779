/*
 * Carries a required identifier and password, plus an optional device ID that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class LoginRequest(
    val identifier: String,
    val password: String,
    val deviceId: String? = null
)
