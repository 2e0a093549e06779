/*
 * Picks user-facing text for a failure: an ApiException's displayMessage, else its message, else a
 * localized unknown-error string.
 */
@file:JvmName("WalletViewModelKt")

package com.alsarix.client.ui.wallet

import android.content.Context

import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

internal fun Throwable.userMessage(context: Context): String = when (this) {
    is ApiException -> displayMessage ?: message
    else -> message
} ?: context.getString(R.string.common_unknown_error)
