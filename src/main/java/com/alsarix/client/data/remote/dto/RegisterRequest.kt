/*
 * Registration payload in which only password is required; acceptTerms defaults to true and every
 * other field to null.
 */
package com.alsarix.client.data.remote.dto

data class RegisterRequest(
    val email: String? = null,
    val phone: String? = null,
    val password: String,
    val displayName: String? = null,
    val telegramHandle: String? = null,
    val acceptTerms: Boolean = true,
    val deviceId: String? = null,
    val referralCode: String? = null
)
