/*
 * Result with two separate flags that default to false and a nullable month count.
 */
package com.alsarix.client.data.remote.dto

data class AutoRenewResultDto(val enabled: Boolean = false, val autoRenew: Boolean = false, val months: Int? = null)
