package com.alsarix.client.ui.spin

import android.content.Context

import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

/** Message to show for a failure: the API's display message, else the exception message, else a generic one. */
private fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
