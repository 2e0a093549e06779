/*
 * Wraps an optional reason string, null when the caller gives none.
 */
package com.alsarix.client.data.remote.dto

data class ReportMessageRequest(
    val reason: String? = null
)
