/*
 * Carries a top-up amount, in toman, as a single Int.
 */
package com.alsarix.client.data.remote.dto

data class TopUpRequest(val amountToman: Int)
