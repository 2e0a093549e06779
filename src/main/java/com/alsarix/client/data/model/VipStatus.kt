/*
 * VIP state value; expiresAt and daysRemaining are nullable and default to null.
 */
package com.alsarix.client.data.model

data class VipStatus(val isVip: Boolean = false, val expiresAt: String? = null, val daysRemaining: Int? = null)
