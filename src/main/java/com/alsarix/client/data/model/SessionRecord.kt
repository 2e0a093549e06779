package com.alsarix.client.data.model

/**
 * One finished VPN session, stored in the history.
 */
data class SessionRecord(
    val startEpoch: Long = 0L,
    val endEpoch: Long = 0L,
    val uploadBytes: Long = 0L,
    val downloadBytes: Long = 0L,
    val profileName: String = "",
) {
    val durationMs: Long get() = (endEpoch - startEpoch).coerceAtLeast(0L)
    val totalBytes: Long get() = uploadBytes + downloadBytes
}
