/*
 * Holds one required sticker string with no default, so callers must pass it.
 */
package com.alsarix.client.data.remote.dto

data class SendStickerRequest(
    val sticker: String
)
