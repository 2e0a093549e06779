package com.alsarix.client.data.model

/**
 * The signed-in account.
 *
 * The account counts as restricted when `status` is neither ACTIVE nor PENDING_VERIFICATION.
 */
data class AccountProfile(
    val id: String,
    val email: String? = null,
    val phone: String? = null,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val telegramHandle: String? = null,
    val emailVerified: Boolean = false,
    val phoneVerified: Boolean = false,
    val status: String = "ACTIVE",
    val statusReason: String? = null,
    val memberSince: String? = null,
    val lastLoginAt: String? = null,
    val lastLoginIp: String? = null,
    val balanceMinor: Long = 0L,
    val walletSpentMinor: Long = 0L,
    val totalPurchases: Int = 0,
    val openTickets: Int = 0,
    val rank: Rank? = null,
    val vip: VipStatus = VipStatus(),
    val service: PurchasedService? = null,
    val achievements: List<ServerAchievement> = emptyList(),
) {
    /** The first non-blank display name, otherwise email, phone or id. */
    val label: String get() = (displayName?.takeIf { it.isNotBlank() } ?: email ?: phone ?: id)

    /** A secondary line, never duplicating the label. */
    val subtitle: String? get() = if (!displayName.isNullOrBlank()) (email ?: phone) else null

    /**
     * Exact, case-sensitive comparison: any other value, such as "SUSPENDED", "active" or an
     * unrecognised status, counts as restricted. The "ACTIVE" default keeps a profile built
     * without a status unrestricted.
     */
    val isRestricted: Boolean get() = status != "ACTIVE" && status != "PENDING_VERIFICATION"
}
