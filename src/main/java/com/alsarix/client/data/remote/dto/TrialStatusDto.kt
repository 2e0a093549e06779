/*
 * Trial state as three flags plus data size, days and reason; flags default to false, numbers to
 * zero and reason to null.
 */
package com.alsarix.client.data.remote.dto

data class TrialStatusDto(
    val available: Boolean = false,
    val dataGb: Int = 0,
    val days: Int = 0,
    val claimed: Boolean = false,
    val eligible: Boolean = false,
    val reason: String? = null
)
