/*
 * Groups ticket status strings into open and closed sets and turns a failure into text for
 * display.
 */
package com.alsarix.client.ui.support

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

internal val OPEN_STATUSES = setOf("OPEN", "PENDING_STAFF")
internal val CLOSED_STATUSES = setOf("CLOSED", "RESOLVED")

/**
 * Falls back from the ApiException display message to the throwable's own message, then to the
 * generic unknown-error string.
 */
internal fun userMessage(throwable: Throwable, context: Context): String =
    (throwable as? ApiException)?.displayMessage ?: throwable.message ?: context.getString(R.string.common_unknown_error)
