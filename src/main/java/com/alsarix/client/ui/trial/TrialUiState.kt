/*
 * Trial screen state: offer, claim-in-progress flag, error text, post-claim flag and server count.
 */
package com.alsarix.client.ui.trial

import com.alsarix.client.data.model.TrialOffer

data class TrialUiState(
    val offer: TrialOffer? = null,
    val claiming: Boolean = false,
    val error: String? = null,
    val justClaimed: Boolean = false,
    val installedServers: Int = 0,
)
