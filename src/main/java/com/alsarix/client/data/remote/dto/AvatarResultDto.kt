/*
 * Avatar result holding a nullable URL and a nullable key, both null by default.
 */
package com.alsarix.client.data.remote.dto

data class AvatarResultDto(val avatarUrl: String? = null, val avatarKey: String? = null)
