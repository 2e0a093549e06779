package com.alsarix.client.data.model

/** Send state of a message. */
enum class SendState { SENDING, FAILED, SENT }
