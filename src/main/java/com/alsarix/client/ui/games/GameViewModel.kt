package com.alsarix.client.ui.games

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

/** A message for whoever is looking at the screen. */
internal fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
