/*
 * Turns a failure into text for the user. It prefers an API's display message, then the exception
 * message, then a generic string.
 */
package com.alsarix.client.ui.coupons

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

internal fun Throwable.userMessage(context: Context): String = when (this) {
    is ApiException -> displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
    else -> message ?: context.getString(R.string.common_unknown_error)
}
