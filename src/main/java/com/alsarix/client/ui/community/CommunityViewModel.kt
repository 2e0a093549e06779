package com.alsarix.client.ui.community

import android.content.Context
import com.alsarix.client.R
import com.alsarix.client.data.remote.ApiException

/** Текст ошибки для пользователя: сообщение API, иначе сообщение исключения,
 *  иначе общая строка «неизвестная ошибка». */
fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage
        ?: message
        ?: context.getString(R.string.common_unknown_error)
