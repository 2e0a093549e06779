package com.alsarix.client.ui.profile

import android.content.Context
import android.net.Uri

/** The profile photo steps of [ProfileViewModel]: stage a picked image, upload the confirmed one. */
internal object ProfileViewModelAvatar {
    suspend fun pick(context: Context, uri: Uri, model: ProfileViewModel) = pickedAvatar(context, uri, model)

    suspend fun confirm(pending: PendingAvatar, model: ProfileViewModel) = confirmAvatar(pending, model)
}
