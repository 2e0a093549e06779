/*
 * Request carrying only a required month count, with no default value.
 */
package com.alsarix.client.data.remote.dto

data class BuyVipRequest(val months: Int)
