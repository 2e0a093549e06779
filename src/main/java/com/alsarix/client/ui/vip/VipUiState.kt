package com.alsarix.client.ui.vip

import com.alsarix.client.data.model.VipOffer
import com.alsarix.client.data.remote.dto.VipFamilyDto
import com.alsarix.client.data.remote.dto.VipInvitationDto

/** Immutable state of the whole premium screen. */
data class VipUiState(
    val isLoading: Boolean = true,
    val offer: VipOffer = VipOffer(),
    val balanceMinor: Long = 0L,
    /** Months of the VIP tier currently being bought, or null when idle. */
    val buying: Int? = null,
    val error: String? = null,
    val purchased: PurchaseOutcome? = null,
    /** Premium-family state. */
    val family: VipFamilyDto = VipFamilyDto(),
    val invitations: List<VipInvitationDto> = emptyList(),
    val familyBusy: Boolean = false,
    /** Current premium auto-renew setting. */
    val autoRenew: Boolean = false,
    /** Notice shown in a dialog. */
    val notice: String? = null,
)
