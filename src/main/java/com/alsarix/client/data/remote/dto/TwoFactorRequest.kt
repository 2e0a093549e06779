/*
 * Pairs a challenge token with a code; deviceId may be omitted.
 */
package com.alsarix.client.data.remote.dto

data class TwoFactorRequest(
    val challengeToken: String,
    val code: String,
    val deviceId: String? = null
)
