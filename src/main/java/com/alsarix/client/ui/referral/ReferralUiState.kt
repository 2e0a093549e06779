/*
 * Immutable snapshot of the referral screen: loading flag, data, error.
 */
package com.alsarix.client.ui.referral

import com.alsarix.client.data.model.Referral

data class ReferralUiState(
    val isLoading: Boolean = true,
    val referral: Referral? = null,
    val error: String? = null,
)
