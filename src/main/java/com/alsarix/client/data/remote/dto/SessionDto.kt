/*
 * Carries a sign-in result: a two-factor flag, a challenge token, access and refresh tokens, and
 * the user; expiresIn defaults to 0.
 */
package com.alsarix.client.data.remote.dto

data class SessionDto(
    val twoFactorRequired: Boolean = false,
    val challengeToken: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long = 0L,
    val user: AccountDto? = null,
)
