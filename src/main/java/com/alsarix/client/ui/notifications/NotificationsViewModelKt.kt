/*
 * Turns any failure into UI text, trying in order an ApiException's non-null displayMessage, then
 * the throwable's message, then a generic string.
 */
package com.alsarix.client.ui.notifications

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

internal fun Throwable.userMessage(context: Context): String {
    val api = this as? ApiException
    api?.displayMessage?.let { return it }
    return message ?: context.getString(R.string.common_unknown_error)
}
