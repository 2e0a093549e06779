/*
 * Holds an account profile as optional strings, flags and counts, with wallet, rank, VIP, service
 * and achievement data nested in their own DTOs.
 */
package com.alsarix.client.data.remote.dto

/**
 * Every parameter has a default, so a missing value reads as null, false or 0, and a false
 * emailVerified cannot be told apart from an unset one.
 */
data class AccountDto(
    val id: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val telegramHandle: String? = null,
    val emailVerified: Boolean = false,
    val phoneVerified: Boolean = false,
    val twoFactorEnabled: Boolean = false,
    val status: String? = null,
    val statusReason: String? = null,
    val memberSince: String? = null,
    val lastLoginAt: String? = null,
    val lastLoginIp: String? = null,
    val wallet: WalletDto? = null,
    val rank: RankDto? = null,
    val vip: VipStatusDto? = null,
    val service: ServiceDto? = null,
    val totalPurchases: Int = 0,
    val openTickets: Int = 0,
    val achievements: List<ServerAchievementDto>? = null
)
