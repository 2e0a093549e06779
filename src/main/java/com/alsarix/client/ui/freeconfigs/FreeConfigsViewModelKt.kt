@file:JvmName("FreeConfigsViewModelKt")

package com.alsarix.client.ui.freeconfigs

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

/** Prefers the API's display message, then the exception message, else a generic fallback. */
internal fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message ?: context.getString(R.string.common_unknown_error)
