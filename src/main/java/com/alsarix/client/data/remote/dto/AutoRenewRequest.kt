/*
 * Request with a required enabled flag and an optional month count that defaults to null.
 */
package com.alsarix.client.data.remote.dto

data class AutoRenewRequest(val enabled: Boolean, val months: Int? = null)
