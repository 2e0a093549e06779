/*
 * Pairs a required hour count with an optional reason that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class StaffBlockRequest(val hours: Int, val reason: String? = null)
