/*
 * Trial offer value; every field defaults to zero or false when omitted.
 */
package com.alsarix.client.data.model

data class TrialOffer(val dataGb: Int = 0, val days: Int = 0, val claimed: Boolean = false, val eligible: Boolean = false)
