package com.alsarix.client.data.remote.dto

/** Pin/unpin request. */
data class StaffPinRequest(val pinned: Boolean)
