@file:JvmName("ProgressionViewModelKt")

package com.alsarix.client.ui.games

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

/**
 * The human message of a failure: the API's display message, else the exception's message, else a
 * generic error text.
 */
internal fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
