/*
 * Profile edit body; each of its three fields defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class UpdateProfileRequest(
    val telegramHandle: String? = null,
    val avatarKey: String? = null,
    val bio: String? = null
)
