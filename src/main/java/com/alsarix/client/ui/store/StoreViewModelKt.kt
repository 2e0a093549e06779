@file:JvmName("StoreViewModelKt")

package com.alsarix.client.ui.store

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.model.PlanCategory
import com.alsarix.client.data.remote.ApiException

// Category chip order shown to the user.
internal val CATEGORY_ORDER = listOf(
    PlanCategory.MONTH_1,
    PlanCategory.MONTH_2,
    PlanCategory.MONTH_3,
    PlanCategory.UNLIMITED
)

/** Maps a throwable to a readable message (prefers a friendly API error). */
internal fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage ?: message
        ?: context.getString(R.string.common_unknown_error)
