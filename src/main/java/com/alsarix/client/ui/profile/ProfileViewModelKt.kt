@file:JvmName("ProfileViewModelKt")

package com.alsarix.client.ui.profile

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

/**
 * Bio length cap, visible across the module.
 */
internal const val BIO_MAX_LENGTH = 160

/**
 * Minimum password length, visible only in this file.
 */
private const val MIN_PASSWORD_LENGTH = 8

// Largest accepted avatar: 20 MiB.
internal const val MAX_AVATAR_BYTES = 20 * 1024 * 1024

/** Prefers the API's display message, then the exception message, then a generic fallback. */
internal fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
