/*
 * Holds the Profile screen's state as one immutable value whose defaults describe a fresh screen:
 * loading starts true, lists and sets start empty, and optional data and messages start null.
 * Fields are grouped by feature, each pairing its data with busy flags and optional result or
 * error text, so a data-class copy can change a single section. The password-form fields feed the
 * one derived value, which decides whether a change can be submitted.
 */
package com.alsarix.client.ui.profile

import com.alsarix.client.data.model.AccountProfile
import com.alsarix.client.data.model.EquippedCosmetics
import com.alsarix.client.data.model.PointsSummary
import com.alsarix.client.data.model.RedeemResult
import com.alsarix.client.data.model.Referral
import com.alsarix.client.data.model.ServiceSummary
import com.alsarix.client.data.model.StoreInfo
import com.alsarix.client.data.model.SupportTicket

/** UI state for the Profile screen. */
data class ProfileUiState(
    val profile: AccountProfile? = null,
    val store: StoreInfo? = null,
    val services: List<ServiceSummary> = emptyList(),
    val points: PointsSummary? = null,
    val equipped: EquippedCosmetics = EquippedCosmetics(),
    val isLoading: Boolean = true,
    val error: String? = null,

    // — Redeem —
    val isRedeeming: Boolean = false,
    val redeemed: RedeemResult? = null,
    val redeemError: String? = null,

    // — Edit profile —
    val isEditing: Boolean = false,
    val displayName: String = "",
    val telegramHandle: String = "",
    val bio: String = "",
    val isSaving: Boolean = false,
    val savedMessage: String? = null,

    // — Profile photo —
    val pendingAvatar: PendingAvatar? = null,
    val isPickingAvatar: Boolean = false,

    // — Services —
    val removingService: ServiceSummary? = null,
    val expandedServices: Set<String> = emptySet(),
    val suspending: Set<String> = emptySet(),
    val isSyncing: Boolean = false,
    val syncMessage: String? = null,

    // — Open section panels —
    val openPanels: Set<ProfilePanel> = emptySet(),

    // — Referral —
    val referral: Referral? = null,
    val referralLoading: Boolean = false,

    // — Support tickets —
    val tickets: List<SupportTicket> = emptyList(),
    val ticketsLoading: Boolean = false,

    // — Change password —
    val currentPassword: String = "",
    val newPassword: String = "",
    val repeatPassword: String = "",
    val isChangingPassword: Boolean = false,
    val passwordError: String? = null,
    val passwordSaved: String? = null,

    // — Sign out —
    val signedOut: Boolean = false,
) {
    /**
     * True only when no change is in progress, the current password has non-whitespace text, and
     * the new password has at least 8 characters and equals the repeat. For example, "abcdefgh"
     * entered twice passes, while "abcdefg" fails on length. The current password is checked only
     * for being non-blank, never for length.
     */
    val canChangePassword: Boolean
        get() = !isChangingPassword && currentPassword.isNotBlank() &&
            newPassword.length >= 8 && newPassword == repeatPassword
}
