/*
 * Carries one flag, useStoreCredit, which stays false unless the caller sets it.
 */
package com.alsarix.client.data.remote.dto

data class RenewServiceRequest(
    val useStoreCredit: Boolean = false
)
