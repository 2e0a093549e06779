/*
 * Turns the backend's DTOs into the app's domain models and wraps each endpoint in a suspend call,
 * mostly returning a Result that captures any thrown error as a failure. Amounts and byte counts
 * arrive as strings and are parsed by the minor-unit helpers, falling back to 0 or null. The
 * sign-in paths store tokens and the account through saveSession and saveProfile, which also keep
 * the stored VIP end in step, while clearSession resets both. Server lists are merged into the
 * stored profiles by a key built from protocol, address, port and credential, so a server is not
 * stored twice. Community and game calls are thin pass-throughs whose mappers drop entries that
 * lack a key, an emoji or a known kind.
 */
package com.alsarix.client.data.repository

import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.AccountProfile
import com.alsarix.client.data.model.Announcement
import com.alsarix.client.data.model.AppNotification
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.data.model.EquippedCosmetics
import com.alsarix.client.data.model.EquippedItem
import com.alsarix.client.data.model.FreeConfig
import com.alsarix.client.data.model.Leaderboard
import com.alsarix.client.data.model.LeaderboardEntry
import com.alsarix.client.data.model.NotificationTarget
import com.alsarix.client.data.model.BlockedMember
import com.alsarix.client.data.model.CommunityMember
import com.alsarix.client.data.model.CommunityMention
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.CommunityPost
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.MessagePage
import com.alsarix.client.data.model.MessageReaction
import com.alsarix.client.data.model.MessageSync
import com.alsarix.client.data.model.OnlineMember
import com.alsarix.client.data.model.OnlinePresence
import com.alsarix.client.data.model.PaymentInstructions
import com.alsarix.client.data.model.PendingTopUp
import com.alsarix.client.data.model.Plan
import com.alsarix.client.data.model.PlanCategory
import com.alsarix.client.data.model.PlanLocation
import com.alsarix.client.data.model.PointsSummary
import com.alsarix.client.data.model.PrizeCoupon
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.PurchasedService
import com.alsarix.client.data.model.Rank
import com.alsarix.client.data.model.RankTier
import com.alsarix.client.data.model.RedeemResult
import com.alsarix.client.data.model.Referral
import com.alsarix.client.data.model.ReferralEntry
import com.alsarix.client.data.model.ReplyPreview
import com.alsarix.client.data.model.RoomPreview
import com.alsarix.client.data.model.ServerAchievement
import com.alsarix.client.data.model.ServiceSummary
import com.alsarix.client.data.model.StaffRole
import com.alsarix.client.data.model.StoreInfo
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.model.SupportMessage
import com.alsarix.client.data.model.SupportTicket
import com.alsarix.client.data.model.TrialOffer
import com.alsarix.client.data.model.VipOffer
import com.alsarix.client.data.model.VipStatus
import com.alsarix.client.data.model.VipTier
import com.alsarix.client.data.model.Wallet
import com.alsarix.client.data.model.WalletEntry
import com.alsarix.client.data.model.WelcomeGift
import com.alsarix.client.data.model.WornCosmetic
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.remote.ApiClient
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.remote.SubscriptionFetcher
import com.alsarix.client.data.remote.TicketMessageAck
import com.alsarix.client.data.remote.dto.AccountDto
import com.alsarix.client.data.remote.dto.AutoRenewRequest
import com.alsarix.client.data.remote.dto.AvatarResultDto
import com.alsarix.client.data.remote.dto.BootstrapDto
import com.alsarix.client.data.remote.dto.BuyVipRequest
import com.alsarix.client.data.remote.dto.ChangePasswordRequest
import com.alsarix.client.data.remote.dto.CheckoutRequest
import com.alsarix.client.data.remote.dto.CheckoutResultDto
import com.alsarix.client.data.remote.dto.ClaimTrialRequest
import com.alsarix.client.data.remote.dto.CommunityStateDto
import com.alsarix.client.data.remote.dto.CommunityUnreadDto
import com.alsarix.client.data.remote.dto.CouponPreviewRequest
import com.alsarix.client.data.remote.dto.CreateTicketRequest
import com.alsarix.client.data.remote.dto.EquippedDto
import com.alsarix.client.data.remote.dto.EquippedItemDto
import com.alsarix.client.data.remote.dto.FreeConfigDto
import com.alsarix.client.data.remote.dto.GiftVipRequest
import com.alsarix.client.data.remote.dto.GiftVipResultDto
import com.alsarix.client.data.remote.dto.InviteFamilyRequest
import com.alsarix.client.data.remote.dto.LeaderboardDto
import com.alsarix.client.data.remote.dto.LeaderboardEntryDto
import com.alsarix.client.data.remote.dto.LoginRequest
import com.alsarix.client.data.remote.dto.NotificationDto
import com.alsarix.client.data.remote.dto.PlanDto
import com.alsarix.client.data.remote.dto.PointsSummaryDto
import com.alsarix.client.data.remote.dto.PrizeCouponDto
import com.alsarix.client.data.remote.dto.RankDto
import com.alsarix.client.data.remote.dto.ReceiptResultDto
import com.alsarix.client.data.remote.dto.RedeemPointsRequest
import com.alsarix.client.data.remote.dto.ReferralDto
import com.alsarix.client.data.remote.dto.RefreshRequest
import com.alsarix.client.data.remote.dto.RegisterRequest
import com.alsarix.client.data.remote.dto.RenewServiceRequest
import com.alsarix.client.data.remote.dto.ReplyTicketRequest
import com.alsarix.client.data.remote.dto.ServerAchievementDto
import com.alsarix.client.data.remote.dto.ServiceDto
import com.alsarix.client.data.remote.dto.ServiceSummaryDto
import com.alsarix.client.data.remote.dto.SessionDto
import com.alsarix.client.data.remote.dto.TicketDto
import com.alsarix.client.data.remote.dto.TopUpRequest
import com.alsarix.client.data.remote.dto.TopUpResultDto
import com.alsarix.client.data.remote.dto.TrialClaimDto
import com.alsarix.client.data.remote.dto.TrialStatusDto
import com.alsarix.client.data.remote.dto.TwoFactorRequest
import com.alsarix.client.data.remote.dto.UpdateProfileRequest
import com.alsarix.client.data.remote.dto.VipFamilyDto
import com.alsarix.client.data.remote.dto.VipInvitationDto
import com.alsarix.client.data.remote.dto.VipOfferDto
import com.alsarix.client.data.remote.dto.WalletDetailDto
import com.alsarix.client.data.remote.dto.WelcomeGiftDto
import com.alsarix.client.parser.ConfigParser
import com.alsarix.client.util.DeviceId
import com.alsarix.client.data.remote.dto.BlockedMemberDto
import com.alsarix.client.data.remote.dto.CommunityMemberDto
import com.alsarix.client.data.remote.dto.CommunityMentionDto
import com.alsarix.client.data.remote.dto.CommunityMessageDto
import com.alsarix.client.data.remote.dto.CommunityMessagePageDto
import com.alsarix.client.data.remote.dto.CommunityPostDto
import com.alsarix.client.data.remote.dto.CommunityRoomDto
import com.alsarix.client.data.remote.dto.CommunitySyncDto
import com.alsarix.client.data.remote.dto.EditCommunityMessageRequest
import com.alsarix.client.data.remote.dto.JoinCommunityRequest
import com.alsarix.client.data.remote.dto.MessageReactionDto
import com.alsarix.client.data.remote.dto.OnlineDto
import com.alsarix.client.data.remote.dto.PresenceRequest
import com.alsarix.client.data.remote.dto.ReactRequest
import com.alsarix.client.data.remote.dto.ReportMessageRequest
import com.alsarix.client.data.remote.dto.SendCommunityMessageRequest
import com.alsarix.client.data.remote.dto.StaffBlockRequest
import com.alsarix.client.data.remote.dto.StaffPinRequest
import com.alsarix.client.data.remote.dto.WornCosmeticDto

import java.io.File
import java.time.Instant

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import com.alsarix.client.data.model.CosmeticCatalogue
import com.alsarix.client.data.model.CosmeticItem
import com.alsarix.client.data.model.CrashBet
import com.alsarix.client.data.model.CrashConfig
import com.alsarix.client.data.model.CrashCurve
import com.alsarix.client.data.model.CrashGrid
import com.alsarix.client.data.model.CrashLeader
import com.alsarix.client.data.model.CrashLimits
import com.alsarix.client.data.model.CrashPhase
import com.alsarix.client.data.model.CrashRound
import com.alsarix.client.data.model.CrashSeat
import com.alsarix.client.data.model.CrashState
import com.alsarix.client.data.model.GameCapture
import com.alsarix.client.data.model.GameKind
import com.alsarix.client.data.model.GameMatch
import com.alsarix.client.data.model.GameMode
import com.alsarix.client.data.model.GameMove
import com.alsarix.client.data.model.GamePiece
import com.alsarix.client.data.model.GameProfile
import com.alsarix.client.data.model.GameSeat
import com.alsarix.client.data.model.GameStat
import com.alsarix.client.data.model.GameSticker
import com.alsarix.client.data.model.GameTurn
import com.alsarix.client.data.model.MatchStatus
import com.alsarix.client.data.model.PlinkoConfig
import com.alsarix.client.data.model.PlinkoDrop
import com.alsarix.client.data.model.PlinkoFairness
import com.alsarix.client.data.model.PlinkoLimits
import com.alsarix.client.data.model.PlinkoRisk
import com.alsarix.client.data.model.PlinkoRound
import com.alsarix.client.data.model.SpinResult
import com.alsarix.client.data.model.SpinStatus
import com.alsarix.client.data.model.StreakClaim
import com.alsarix.client.data.model.StreakReward
import com.alsarix.client.data.model.StreakRewardKind
import com.alsarix.client.data.model.StreakState
import com.alsarix.client.data.model.WordBoard
import com.alsarix.client.data.model.WordConfig
import com.alsarix.client.data.model.WordDuel
import com.alsarix.client.data.model.WordLevel
import com.alsarix.client.data.model.WordLevelRules
import com.alsarix.client.data.model.WordOpponent
import com.alsarix.client.data.model.WordRound
import com.alsarix.client.data.model.WordRoundState
import com.alsarix.client.data.remote.dto.CosmeticCatalogueDto
import com.alsarix.client.data.remote.dto.CrashConfigDto
import com.alsarix.client.data.remote.dto.CrashLeaderDto
import com.alsarix.client.data.remote.dto.CrashRoundDto
import com.alsarix.client.data.remote.dto.CrashStateDto
import com.alsarix.client.data.remote.dto.DropBallRequest
import com.alsarix.client.data.remote.dto.GameMatchDto
import com.alsarix.client.data.remote.dto.GameProfileDto
import com.alsarix.client.data.remote.dto.GameTurnDto
import com.alsarix.client.data.remote.dto.GuessWordRequest
import com.alsarix.client.data.remote.dto.JoinGameRequest
import com.alsarix.client.data.remote.dto.PickLetterRequest
import com.alsarix.client.data.remote.dto.PlaceCrashBetRequest
import com.alsarix.client.data.remote.dto.PlayMoveRequest
import com.alsarix.client.data.remote.dto.PlinkoConfigDto
import com.alsarix.client.data.remote.dto.PlinkoDropDto
import com.alsarix.client.data.remote.dto.PlinkoRoundDto
import com.alsarix.client.data.remote.dto.QueueWordDuelRequest
import com.alsarix.client.data.remote.dto.SendStickerRequest
import com.alsarix.client.data.remote.dto.SpinResultDto
import com.alsarix.client.data.remote.dto.SpinStatusDto
import com.alsarix.client.data.remote.dto.StartWordRoundRequest
import com.alsarix.client.data.remote.dto.StreakClaimDto
import com.alsarix.client.data.remote.dto.StreakRewardDto
import com.alsarix.client.data.remote.dto.StreakStateDto
import com.alsarix.client.data.remote.dto.WordConfigDto
import com.alsarix.client.data.remote.dto.WordDuelDto
import com.alsarix.client.data.remote.dto.WordRoundDto
import com.alsarix.client.util.Formatters

// ── Minor-unit parsing (amounts arrive as strings) ──
private fun String?.toMinorOrNull(): Long? = this?.trim()?.toLongOrNull()
/**
 * Unreadable amounts become 0 here, so a missing amount looks the same as a real zero; fields
 * where that difference matters use toMinorOrNull instead. For example, null or "12.5" give 0, and
 * " 1500 " gives 1500.
 */
private fun String?.toMinor(): Long = this?.toMinorOrNull() ?: 0L

/**
 * Wraps an optional form field as a text/plain part for the receipt uploads below.
 */
private fun String.toPlainPart(): RequestBody = toRequestBody("text/plain".toMediaTypeOrNull())
/**
 * Only png and webp are recognised, in any letter case; every other extension, including jpg, gif
 * or none, is sent as image/jpeg.
 */
private fun mimeOf(file: File): String = when (file.extension.lowercase()) {
    "png" -> "image/png"
    "webp" -> "image/webp"
    else -> "image/jpeg"
}

/** Key built from protocol, endpoint and credential (user id, or password when the id is blank). */
private fun ProfileConfig.identity(): String = "$protocol|$address|$port|${userId.ifBlank { password }}"

// ── DTO → domain mappers ──

private fun CommunityStateDto.toState() = CommunityState(
    needsName = needsName,
    name = name,
    accepted = accepted,
    rules = rules.orEmpty(),
    chatEnabled = chatEnabled,
    blocked = blocked,
    blockReason = blockReason,
    blockedUntil = blockedUntil,
    editWindowMinutes = editWindowMinutes,
    isVip = isVip,
    staffRole = StaffRole.fromWire(staffRole),
    canModerate = canModerate,
    rankTiers = rankTiers.orEmpty().map { RankTier(it.key.orEmpty(), it.label.orEmpty(), it.color) },
    postingBlocked = postingBlocked,
)

/**
 * A missing status becomes ACTIVE and missing VIP data becomes a default VipStatus. Wallet balance
 * and spend read 0 when the wallet or its amount is absent or unreadable. The nested rank, service
 * and achievements go through their own mappers.
 */
private fun AccountDto.toProfile() = AccountProfile(
    id = id.orEmpty(),
    email = email,
    phone = phone,
    displayName = displayName,
    avatarKey = avatarKey,
    avatarUrl = avatarUrl,
    bio = bio,
    telegramHandle = telegramHandle,
    emailVerified = emailVerified,
    phoneVerified = phoneVerified,
    status = status ?: "ACTIVE",
    statusReason = statusReason,
    memberSince = memberSince,
    lastLoginAt = lastLoginAt,
    lastLoginIp = lastLoginIp,
    balanceMinor = wallet?.balanceMinor.toMinor(),
    walletSpentMinor = wallet?.totalSpentMinor.toMinor(),
    totalPurchases = totalPurchases,
    openTickets = openTickets,
    rank = rank?.toRank(),
    vip = vip?.let { VipStatus(isVip = it.isVip, expiresAt = it.expiresAt, daysRemaining = it.daysRemaining) }
        ?: VipStatus(),
    service = service?.toService(),
    achievements = achievements.orEmpty().map { it.toServerAchievement() },
)

/**
 * Missing texts become empty strings, so the UI never receives null labels.
 */
private fun ServerAchievementDto.toServerAchievement() = ServerAchievement(
    key = key.orEmpty(),
    label = label.orEmpty(),
    description = description.orEmpty(),
    earned = earned,
)

/**
 * The traffic limit stays nullable while used traffic falls back to 0. An absent status reads
 * UNKNOWN, whereas toService leaves it empty.
 */
private fun ServiceSummaryDto.toSummary() = ServiceSummary(
    id = id.orEmpty(),
    status = status ?: "UNKNOWN",
    planName = planName,
    trafficLimitBytes = trafficLimitBytes.toMinorOrNull(),
    trafficUsedBytes = trafficUsedBytes.toMinor(),
    expiresAt = expiresAt,
    daysRemaining = daysRemaining,
    canRenew = canRenew,
    suspendedAt = suspendedAt,
    suspendedDaysTotal = suspendedDaysTotal,
    autoRenew = autoRenew,
)

/**
 * The key defaults to bronze when absent. The next threshold and the remaining amount stay null
 * when unreadable, while the amount spent falls to 0.
 */
private fun RankDto.toRank() = Rank(
    tier = tier,
    key = key ?: "bronze",
    label = label.orEmpty(),
    color = color,
    ladder = ladder.mapNotNull { tierDto ->
        // Entries with a missing or blank label are skipped.
        val tierLabel = tierDto.label?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        // A kept tier with no key gets an empty key; its label is already known to be non-blank.
        RankTier(tierDto.key.orEmpty(), tierLabel, tierDto.color)
    },
    nextLabel = nextLabel,
    nextAtMinor = nextAtMinor.toMinorOrNull(),
    spentMinor = spentMinor.toMinor(),
    remainingMinor = remainingMinor.toMinorOrNull(),
)

/**
 * Builds a Plan from a catalogue entry: prices and traffic are parsed from strings, locations are
 * trimmed and filtered, and the discount is derived from basis points.
 */
private fun PlanDto.toPlan(): Plan {
    // The category is resolved from the wire value through PlanCategory.from.
    val cat = PlanCategory.from(category)
    // Fall back to productName when title is missing.
    val title = title ?: productName.orEmpty()
    // Drop locations that have neither a country code nor a country name.
    val locs = locations.orEmpty().mapNotNull { loc ->
        val code = loc.countryCode?.trim().orEmpty()
        // Both parts are trimmed first, so whitespace-only values count as missing.
        val cname = loc.countryName?.trim().orEmpty()
        // For example, code "DE" with a blank name gives the name "DE", and a blank city becomes
        // null. An entry whose code and name are both blank is dropped.
        if (code.isEmpty() && cname.isEmpty()) null else PlanLocation(
            code = code,
            name = cname.ifEmpty { code },
            city = loc.city?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
    // discountPercent truncates basis points by integer division: 1250 → 12, 99 → 0. A non-blank badge
    // always forces highlight to true.
    return Plan(
        id = id,
        category = cat,
        title = title,
        description = description,
        features = features.orEmpty(),
        locations = locs,
        durationDays = durationDays,
        trafficBytes = trafficBytes.toMinorOrNull(),
        deviceLimit = deviceLimit,
        priceMinor = priceMinor.toMinor(),
        originalPriceMinor = originalPriceMinor.toMinorOrNull(),
        discountPercent = (discountBps / 100),
        soldOut = soldOut,
        badge = badge?.takeIf { it.isNotBlank() },
        highlight = highlight || !badge.isNullOrBlank(),
    )
}

/**
 * Builds card-transfer details for an unpaid checkout. Without a payment block it throws an
 * ApiException with no code and the localised payment-info message, which the caller's runCatching
 * turns into a failure.
 */
private fun CheckoutResultDto.toInstructions(): PaymentInstructions {
    // Shadows the property with a non-null local, so the fields below need no null checks.
    val payment = payment
        ?: throw ApiException(
            null,
            XrayApplication.instance.getString(R.string.error_payment_info),
        )

    // The instructions may be absent; every field read from them is then null.
    val instr = payment.instructions
    // The amount is the first readable of the payment's amount, the instructions' amount and the
    // order total, else 0. For example, a null payment amount and instructions of "250000" give
    // 250000. The expiry prefers the payment's over the order's.
    return PaymentInstructions(
        paymentId = payment.id.orEmpty(),
        orderNumber = orderNumber.orEmpty(),
        amountMinor = payment.amountMinor.toMinorOrNull()
            ?: instr?.amountMinor.toMinorOrNull()
            ?: totalMinor.toMinor(),
        bankName = instr?.bankName,
        cardNumber = instr?.cardNumber,
        cardHolder = instr?.cardHolder,
        sheba = instr?.sheba,
        expiresAt = payment.expiresAt ?: expiresAt,
    )
}

/**
 * A missing status becomes an empty string; used traffic defaults to 0 and the limit stays null.
 */
private fun ServiceDto.toService() = PurchasedService(
    id = id.orEmpty(),
    status = status.orEmpty(),
    planName = planName,
    subscriptionUrl = subscriptionUrl,
    configLinks = configLinks.orEmpty(),
    trafficLimitBytes = trafficLimitBytes.toMinorOrNull(),
    trafficUsedBytes = trafficUsedBytes.toMinor(),
    expiresAt = expiresAt,
    pendingReason = pendingReason,
)

/**
 * The usage that syncActiveService saves when no subscription was fetched. Only download and total
 * carry data, upload and expire are 0, and a missing limit gives a total of 0.
 */
private fun PurchasedService.toUsage() = SubscriptionUserInfo(
    upload = 0L,
    download = trafficUsedBytes,
    total = trafficLimitBytes ?: 0L,
    expire = 0L,
)

/**
 * Ticket texts and status default to empty strings; messages keep the server's order.
 */
private fun TicketDto.toTicket(): SupportTicket = SupportTicket(
    id = id.orEmpty(),
    number = ticketNumber,
    subject = subject.orEmpty(),
    status = status.orEmpty(),
    createdAt = createdAt,
    messages = messages.orEmpty().map {
        // A message flagged as from staff is shown as coming from the store.
        SupportMessage(
            id = it.id.orEmpty(),
            body = it.body.orEmpty(),
            fromStore = it.fromStaff,
            createdAt = it.createdAt,
        )
    },
)

/**
 * Collects branding, support, announcement, update and payment-card settings from the startup
 * payload. Missing nested blocks leave their fields null, and both version codes default to 1 when
 * the version block or a code is absent.
 */
private fun BootstrapDto.toStoreInfo() = StoreInfo(
    name = store?.name,
    logoUrl = store?.logoUrl,
    supportTelegram = support?.telegram,
    supportUrl = support?.url,
    // An announcement with neither a title nor a body counts as none.
    announcement = announcement?.takeIf { !it.title.isNullOrBlank() || !it.body.isNullOrBlank() }
        ?.let { Announcement(it.title.orEmpty(), it.body.orEmpty(), it.level ?: "info") },
    signupEnabled = signupEnabled,
    latestVersionCode = version?.latestCode ?: 1,
    latestVersionName = version?.latestName,
    minSupportedVersionCode = version?.minSupportedCode ?: 1,
    updateUrl = version?.updateUrl,
    cardNumber = payment?.cardNumber,
    cardHolder = payment?.cardHolder,
    bankName = payment?.bankName,
)

/** A transaction is a credit only when its direction says so; anything else counts as a debit. */
private fun WalletDetailDto.toWallet() = Wallet(
    balanceMinor = balanceMinor.toMinor(),
    totalToppedUpMinor = totalToppedUpMinor.toMinor(),
    totalSpentMinor = totalSpentMinor.toMinor(),
    pendingTopUp = pendingTopUp?.let {
        // The pending amount reads 0 when unreadable, and the id is empty when missing.
        PendingTopUp(it.id.orEmpty(), it.amountMinor.toMinor(), it.awaitingReceipt, it.expiresAt)
    },
    transactions = transactions.orEmpty().map {
        // For example, a direction of "credit" or "CREDIT" is a credit, while "DEBIT", null or any
        // other value is not.
        WalletEntry(
            id = it.id.orEmpty(),
            kind = it.kind.orEmpty(),
            isCredit = it.direction.equals("CREDIT", ignoreCase = true),
            amountMinor = it.amountMinor.toMinor(),
            description = it.description,
            createdAt = it.createdAt,
        )
    },
)

/** A top-up has no order, so its number is empty; the amount falls back to the instructions'. */
private fun TopUpResultDto.toInstructions() = PaymentInstructions(
    paymentId = id.orEmpty(),
    orderNumber = "",
    amountMinor = amountMinor.toMinorOrNull() ?: instructions?.amountMinor.toMinor(),
    bankName = instructions?.bankName,
    cardNumber = instructions?.cardNumber,
    cardHolder = instructions?.cardHolder,
    sheba = instructions?.sheba,
    expiresAt = expiresAt,
)

/**
 * Points values pass through unchanged; only the redeemable amount is parsed, giving 0 when
 * unreadable.
 */
private fun PointsSummaryDto.toPoints() = PointsSummary(
    balance = balance,
    lifetimeEarned = lifetimeEarned,
    lifetimeSpent = lifetimeSpent,
    pointsPerStep = pointsPerStep,
    tomanPerStep = tomanPerStep,
    minPoints = minPoints,
    redeemableMinor = redeemableMinor.toMinor(),
    canRedeem = canRedeem,
)

/** Slots whose item has no key stay empty. */
private fun EquippedDto.toEquipped() = EquippedCosmetics(
    avatar = avatar?.toItem(),
    frame = frame?.toItem(),
    skin = skin?.toItem(),
)

/**
 * Returns null when the key is absent, so the matching cosmetic slot stays empty.
 */
private fun EquippedItemDto.toItem() = key?.let {
    EquippedItem(it, title, colorFrom, colorTo, imageUrl, style, expiresAt)
}

/** An invitee counts as rewarded once the reward has a time. */
private fun ReferralDto.toReferral() = Referral(
    code = code.orEmpty(),
    shareUrl = shareUrl.orEmpty(),
    clickCount = clickCount,
    signupCount = signupCount,
    convertedCount = convertedCount,
    isActive = isActive,
    entries = referrals.orEmpty().map {
        // A missing name becomes empty; joinedAt passes through unparsed.
        ReferralEntry(it.id.orEmpty(), it.displayName.orEmpty(), it.joinedAt, rewarded = it.rewardedAt != null)
    },
)

/**
 * Each of the three lists is empty when the server omits it.
 */
private fun LeaderboardDto.toLeaderboard() = Leaderboard(
    totalUsers = totalUsers,
    topBuyers = topBuyers.orEmpty().map { it.toEntry() },
    topPoints = topPoints.orEmpty().map { it.toEntry() },
    topReferrers = topReferrers.orEmpty().map { it.toEntry() },
)

/**
 * The name and rank label default to empty; the value passes through as sent.
 */
private fun LeaderboardEntryDto.toEntry() = LeaderboardEntry(
    position = position,
    name = name.orEmpty(),
    avatarKey = avatarKey,
    avatarUrl = avatarUrl,
    rankLabel = rankLabel.orEmpty(),
    rankColor = rankColor,
    rankKey = rankKey,
    isVip = isVip,
    value = value,
)

/**
 * The discount and minimum order read 0 when missing or unreadable.
 */
private fun PrizeCouponDto.toCoupon() = PrizeCoupon(
    code = code.orEmpty(),
    discountMinor = discountMinor.toMinor(),
    minOrderMinor = minOrderMinor.toMinor(),
    description = description,
    expiresAt = expiresAt,
)

/** An unknown destination leaves the notification without a target. */
private fun NotificationDto.toNotification() = AppNotification(
    id = id.orEmpty(),
    title = title.orEmpty(),
    body = body.orEmpty(),
    target = NotificationTarget.from(destination),
    read = read,
    createdAt = createdAt,
)

/** The offer is eligible only while the trial is available at all. */
private fun TrialStatusDto.toOffer() =
    TrialOffer(dataGb = dataGb, days = days, claimed = claimed, eligible = available && eligible)

/** A claimed trial is no longer eligible, so the trial card hides. */
private fun TrialClaimDto.toOffer() = TrialOffer(dataGb = dataGb, days = days, claimed = true, eligible = false)

/**
 * Each tier's price is parsed from its string, giving 0 when unreadable; missing tiers give an
 * empty list.
 */
private fun VipOfferDto.toOffer() = VipOffer(
    status = VipStatus(isVip, expiresAt, daysRemaining),
    enabled = enabled,
    tiers = tiers.orEmpty().map { VipTier(it.months, it.priceMinor.toMinor()) },
)

/** A gift with nothing in it is no gift: null. */
private fun WelcomeGiftDto.toGift() = WelcomeGift(
    title = title.orEmpty(),
    body = body.orEmpty(),
    points = points,
    walletToman = walletToman,
    couponCode = couponCode,
    couponToman = couponToman,
    couponExpiresAt = couponExpiresAt,
).takeIf { it.hasAnything }

/** VIP end as epoch milliseconds; 0 when not VIP or the time is unreadable. */
private fun VipStatus.untilMillis(): Long =
    if (!isVip) 0L else expiresAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L

/** A receipt image as the multipart "file" part, typed by its extension. */
private fun File.toPart(): MultipartBody.Part =
    MultipartBody.Part.createFormData("file", name, asRequestBody(mimeOf(this).toMediaTypeOrNull()))

/**
 * The account on the app's backend API. Every network member is suspend, runs through
 * [ApiClient.call] or [ApiClient.callIgnoringBody] and returns a [Result]; the mappers above turn
 * the DTOs into domain models.
 */
class AccountRepository(
    private val prefs: AppPreferences,
    private val apiClient: ApiClient,
    private val fetcher: SubscriptionFetcher,
) {
    // ── Account, services, store, wallet, VIP, support ──

    /** Whether an account is signed in (an access token is stored). */
    val signedIn: Flow<Boolean> = NotBlankFlow(prefs.accessToken)

    // Persists the choice that discardSessionIfNotRemembered reads on the next start.
    suspend fun setRememberMe(remember: Boolean) {
        prefs.setRememberMe(remember)
    }

    /** At start: a session the user chose not to keep is dropped. */
    suspend fun discardSessionIfNotRemembered() {
        // Reads the stored flag once; when it is off, the account is wiped and the VIP end is
        // zeroed.
        if (!prefs.rememberMe.first()) clearSession()
    }

    /** Signs in; the result is the 2FA challenge token when a code is still needed, null when signed in. */
    suspend fun signIn(identifier: String, password: String, deviceId: String): Result<String?> = runCatching {
        // The identifier is trimmed, but the password is sent exactly as typed.
        val session = ApiClient.call { apiClient.api.login(LoginRequest(identifier.trim(), password, deviceId)) }
        // Nothing is stored in this branch, so the session is only saved once completeTwoFactor is
        // called with this token.
        if (session.twoFactorRequired) return@runCatching session.challengeToken
        // Throws if either token is missing, which makes the whole result a failure.
        saveSession(session)
        null
    }

    // The challenge is the token that signIn returned; the code is trimmed before sending.
    suspend fun completeTwoFactor(challenge: String, code: String, deviceId: String): Result<Unit> = runCatching {
        // On success, the session is stored exactly as after a one-step sign-in.
        saveSession(ApiClient.call { apiClient.api.loginTwoFactor(TwoFactorRequest(challenge, code.trim(), deviceId)) })
    }

    /** An identifier with "@" registers as an email, any other as a phone; blank fields are left out. */
    suspend fun register(
        identifier: String,
        password: String,
        displayName: String,
        telegramHandle: String,
        deviceId: String,
        referralCode: String,
    ): Result<Unit> = runCatching {
        // Trimmed once, so the email-or-phone choice and the value sent always agree.
        val id = identifier.trim()
        val request = RegisterRequest(
            email = id.takeIf { '@' in it },
            phone = id.takeIf { '@' !in it },
            password = password,
            displayName = displayName.trim().ifBlank { null },
            telegramHandle = telegramHandle.trim().ifBlank { null },
            deviceId = deviceId,
            referralCode = referralCode.trim().ifBlank { null },
        )
        // The new account is signed in straight away through saveSession.
        saveSession(ApiClient.call { apiClient.api.register(request) })
    }

    /** Ends the session on the server, then signs out here whatever the server answered. */
    suspend fun signOut(): Result<Unit> {
        // The token is read up front; without one, the server call is skipped.
        val refresh = prefs.refreshToken.first()
        // Any logout failure is captured here instead of being thrown, so the local sign-out below
        // always runs.
        val result = runCatching {
            // Only the refresh token is sent, and the reply body is ignored.
            if (!refresh.isNullOrBlank()) ApiClient.callIgnoringBody { apiClient.api.logout(RefreshRequest(refresh)) }
        }
        // Runs after the server call whether it succeeded or failed.
        clearSession()
        // A failure here reports only the server call; the local session has already been cleared.
        return result
    }

    // Fetches the signed-in account and persists it together with its VIP end.
    suspend fun refreshAccount(): Result<AccountProfile> = runCatching {
        // saveProfile runs only on success, so a failed fetch leaves the stored account untouched.
        ApiClient.call { apiClient.api.me() }.toProfile().also { saveProfile(it) }
    }

    // Fields left null are sent as null in the request.
    suspend fun updateProfile(
        telegramHandle: String? = null,
        avatarKey: String? = null,
        bio: String? = null,
    ): Result<AccountProfile> = runCatching {
        // The returned account replaces the stored one, VIP end included.
        ApiClient.call { apiClient.api.updateProfile(UpdateProfileRequest(telegramHandle, avatarKey, bio)) }
            .toProfile().also { saveProfile(it) }
    }

    // Returns the server's raw flag map unchanged.
    suspend fun changePassword(current: String, new: String): Result<Map<String, Boolean>> = runCatching {
        // The current and new passwords are both sent untrimmed.
        ApiClient.call { apiClient.api.changePassword(ChangePasswordRequest(current, new)) }
    }

    // Uploads in-memory image bytes under the file name and MIME type the caller gives.
    suspend fun uploadAvatar(bytes: ByteArray, fileName: String, mime: String): Result<AvatarResultDto> = runCatching {
        // The form field is named file. A MIME string that does not parse gives a body with no
        // media type.
        val part = MultipartBody.Part.createFormData("file", fileName, bytes.toRequestBody(mime.toMediaTypeOrNull()))
        // The stored account is not refreshed here; callers receive only the server's result.
        ApiClient.call { apiClient.api.uploadAvatar(part) }
    }

    // Returns the server's avatar result as it is.
    suspend fun deleteAvatar(): Result<AvatarResultDto> = runCatching { ApiClient.call { apiClient.api.deleteAvatar() } }

    // Fetches the startup payload each time; nothing is cached.
    suspend fun storeInfo(): Result<StoreInfo> = runCatching { ApiClient.call { apiClient.api.bootstrap() }.toStoreInfo() }

    /**
     * Installs the servers of the active purchased service into the user's servers: from its
     * subscription when it has one, else from its config links. Servers already present (same
     * [identity]) are kept, the service's servers it no longer lists are dropped. The result is the
     * number of distinct servers the service has; 0 when signed out or when no service delivers any.
     */
    suspend fun syncActiveService(): Result<Int> = runCatching {
        // When signed out, returns 0 without any network call.
        if (prefs.accessToken.first().isNullOrBlank()) return@runCatching 0
        // No service, or a service that is not deliverable, also returns 0 and changes nothing
        // stored.
        val service = ApiClient.call { apiClient.api.activeService() }.service?.toService()
            ?.takeIf { it.isDeliverable } ?: return@runCatching 0
        // A failed subscription fetch is rethrown, which fails the whole sync before anything is
        // saved.
        val fetched = service.subscriptionUrl?.let { fetcher.fetch(it, service.id).getOrThrow() }
        // Fetched profiles take priority. The service's links are parsed only when nothing was
        // fetched; unparseable links are dropped, and each parsed link is tagged with the service
        // id.
        val configs = fetched?.profiles
            ?: service.configLinks.mapNotNull { ConfigParser.parseLink(it)?.copy(subscriptionId = service.id) }
        // The identity set of everything the service now offers; its size is the result.
        val fresh = configs.mapTo(HashSet()) { it.identity() }
        // Keeps every server from other sources plus this service's servers that it still lists.
        // For example, stored A and B from this service and C from elsewhere, with the service now
        // offering B and D, keeps B and C.
        val kept = prefs.profiles.first().filter { it.subscriptionId != service.id || it.identity() in fresh }
        // Seeded with the kept identities, so servers already stored are not added again.
        val known = kept.mapTo(HashSet()) { it.identity() }
        // add returns false for an identity already seen, so a duplicate within the new list is
        // added only once. In the example above only D is added, and the stored B keeps its
        // existing entry rather than the fetched copy.
        val added = configs.filter { known.add(it.identity()) }
        // Kept servers keep their order, and new ones go at the end; the example saves B, C, D and
        // returns 2.
        prefs.saveProfiles(kept + added)
        // Selects the first newly added server only when nothing is selected yet; an existing
        // selection is left alone.
        if (prefs.selectedProfileId.first() == null) added.firstOrNull()?.let { prefs.setSelectedProfile(it.id) }
        // Usage comes from the subscription's user info when one was fetched, otherwise from the
        // service's own traffic figures.
        prefs.saveUserInfo(fetched?.userInfo ?: service.toUsage())
        // Stores the id of the service that was just synced.
        prefs.setActiveServiceId(service.id)
        // Counts distinct identities offered, not servers added.
        fresh.size
    }

    // Each catalogue entry is mapped with toPlan, in the server's order.
    suspend fun plans(): Result<List<Plan>> = runCatching { ApiClient.call { apiClient.api.plans() }.map { it.toPlan() } }

    /** The coupon's discount in minor units; a code that does not apply fails. */
    suspend fun previewCoupon(planId: String, code: String): Result<Long> = runCatching {
        // The code is trimmed; the plan id is sent as given.
        val preview = ApiClient.call { apiClient.api.previewCoupon(CouponPreviewRequest(planId, code.trim())) }
        // A code the server marks invalid becomes a failure with the code COUPON_INVALID and the
        // localised no-discount text.
        if (!preview.valid) throw ApiException("COUPON_INVALID", ApiClient.string(R.string.store_coupon_no_discount))
        // For a valid preview, the discount is parsed from its string, giving 0 when unreadable.
        preview.discountMinor.toMinor()
    }

    /** Places the order; null when the balance paid it, else the card-transfer instructions. */
    suspend fun buy(planId: String, couponCode: String, useBalance: Boolean): Result<PaymentInstructions?> = runCatching {
        // A blank or whitespace-only coupon is sent as null; useBalance passes through as given.
        val request = CheckoutRequest(planId, couponCode.trim().ifBlank { null }, useBalance)
        val result = ApiClient.call { apiClient.api.checkout(request) }
        // An order paid entirely from credit needs no transfer. Otherwise toInstructions can still
        // fail when the payment block is missing.
        if (result.paidFromCredit) null else result.toInstructions()
    }

    // Sends a transfer receipt image for a checkout payment.
    suspend fun submitReceipt(paymentId: String, file: File, trackingNumber: String, payerName: String): Result<ReceiptResultDto> =
        runCatching {
            ApiClient.call {
                // The image goes in the file part, typed by its extension. The tracking number and
                // payer name are trimmed and left out when blank.
                apiClient.api.submitReceipt(
                    paymentId,
                    file.toPart(),
                    bankTrackingNumber = trackingNumber.trim().ifBlank { null }?.toPlainPart(),
                    payerName = payerName.trim().ifBlank { null }?.toPlainPart(),
                )
            }
        }

    // Returns the balance, totals, any pending top-up and the transaction history in one call.
    suspend fun wallet(): Result<Wallet> = runCatching { ApiClient.call { apiClient.api.wallet() }.toWallet() }

    // The amount is sent as a whole number in toman, not in minor units.
    suspend fun requestTopUp(amountToman: Int): Result<PaymentInstructions> = runCatching {
        // Mapped to the same instructions type as a checkout, with an empty order number.
        ApiClient.call { apiClient.api.requestTopUp(TopUpRequest(amountToman)) }.toInstructions()
    }

    // Works like submitReceipt but for a top-up, and has no payer name.
    suspend fun submitTopUpReceipt(topUpId: String, file: File, trackingNumber: String): Result<Map<String, Any>> = runCatching {
        ApiClient.call {
            // A blank tracking number is left out.
            apiClient.api.submitTopUpReceipt(topUpId, file.toPart(), trackingNumber.trim().ifBlank { null }?.toPlainPart())
        }
    }

    // Returns summaries of all the user's services, in the server's order.
    suspend fun services(): Result<List<ServiceSummary>> = runCatching {
        ApiClient.call { apiClient.api.services() }.map { it.toSummary() }
    }

    /** The result is the service's new expiry. */
    suspend fun suspendService(id: String): Result<String?> = runCatching {
        // The server's expiry after the service is paused; null when none is sent.
        ApiClient.call { apiClient.api.suspendService(id) }.expiresAt
    }

    // The result is the service's expiry after resuming.
    suspend fun resumeService(id: String): Result<String?> = runCatching {
        ApiClient.call { apiClient.api.resumeService(id) }.expiresAt
    }

    /** The result is whether auto-renew is now on. */
    suspend fun setServiceAutoRenew(id: String, enabled: Boolean): Result<Boolean> = runCatching {
        // Auto-renew counts as on when either response flag is set.
        ApiClient.call { apiClient.api.setServiceAutoRenew(id, AutoRenewRequest(enabled)) }.let { it.enabled || it.autoRenew }
    }

    /** Null when store credit paid the renewal, else the card-transfer instructions. */
    suspend fun renewService(id: String, useStoreCredit: Boolean): Result<PaymentInstructions?> = runCatching {
        // useStoreCredit passes through as sent.
        val result = ApiClient.call { apiClient.api.renewService(id, RenewServiceRequest(useStoreCredit)) }
        // Uses the same split as buy: a credit-paid renewal gives null, otherwise transfer
        // instructions.
        if (result.paidFromCredit) null else result.toInstructions()
    }

    // Returns the raw server map; nothing local changes.
    suspend fun hideService(id: String): Result<Map<String, Any>> = runCatching { ApiClient.call { apiClient.api.hideService(id) } }

    // The summary is mapped through toPoints.
    suspend fun points(): Result<PointsSummary> = runCatching { ApiClient.call { apiClient.api.points() }.toPoints() }

    // Exchanges points for a discount code.
    suspend fun redeemPoints(points: Int): Result<RedeemResult> = runCatching {
        ApiClient.call { apiClient.api.redeemPoints(RedeemPointsRequest(points)) }.let {
            // The code is empty and the discount 0 when missing; the expiry and points spent pass
            // through.
            RedeemResult(it.code.orEmpty(), it.discountMinor.toMinor(), it.expiresAt, it.pointsSpent)
        }
    }

    // Each slot that is missing or has no key comes back null.
    suspend fun equippedCosmetics(): Result<EquippedCosmetics> = runCatching {
        ApiClient.call { apiClient.api.equippedCosmetics() }.toEquipped()
    }

    // Returns the referral code, share link, counts and invitees.
    suspend fun referral(): Result<Referral> = runCatching { ApiClient.call { apiClient.api.referral() }.toReferral() }

    suspend fun tickets(): Result<List<SupportTicket>> = runCatching {
        // Only the response's items list is used.
        ApiClient.call { apiClient.api.tickets() }.items.map { it.toTicket() }
    }

    // Returns one ticket with its full message thread.
    suspend fun ticket(id: String): Result<SupportTicket> = runCatching { ApiClient.call { apiClient.api.ticket(id) }.toTicket() }

    // The subject and message are trimmed before sending.
    suspend fun openTicket(subject: String, message: String): Result<SupportTicket> = runCatching {
        ApiClient.call { apiClient.api.createTicket(CreateTicketRequest(subject.trim(), message.trim())) }.toTicket()
    }

    // The body is trimmed, and the server's acknowledgement is returned raw.
    suspend fun replyTicket(id: String, body: String): Result<TicketMessageAck> = runCatching {
        ApiClient.call { apiClient.api.replyTicket(id, ReplyTicketRequest(body.trim())) }
    }

    suspend fun notifications(): Result<List<AppNotification>> = runCatching {
        // Missing items give an empty list.
        ApiClient.call { apiClient.api.notifications() }.items.orEmpty().map { it.toNotification() }
    }

    // Marks one notification as read and returns the raw reply.
    suspend fun readNotification(id: String): Result<Map<String, Any>> = runCatching {
        ApiClient.call { apiClient.api.readNotification(id) }
    }

    // Marks every notification as read and returns the raw reply.
    suspend fun readAllNotifications(): Result<Map<String, Any>> = runCatching {
        ApiClient.call { apiClient.api.readAllNotifications() }
    }

    // Returns only the count field of the unread reply.
    suspend fun notificationsUnreadCount(): Result<Int> = runCatching { ApiClient.call { apiClient.api.notificationsUnread() }.count }

    // Returned as the raw DTO, without mapping.
    suspend fun communityUnread(): Result<CommunityUnreadDto> = runCatching { ApiClient.call { apiClient.api.communityUnread() } }

    // The lists are mapped through toEntry.
    suspend fun leaderboard(): Result<Leaderboard> = runCatching { ApiClient.call { apiClient.api.leaderboard() }.toLeaderboard() }

    suspend fun prizeCoupons(): Result<List<PrizeCoupon>> = runCatching {
        // Prize coupons come from the spin coupons endpoint.
        ApiClient.call { apiClient.api.spinCoupons() }.map { it.toCoupon() }
    }

    // Trial availability is queried for this device's id.
    suspend fun trialStatus(): Result<TrialOffer> = runCatching {
        ApiClient.call { apiClient.api.trialStatus(DeviceId.value) }.toOffer()
    }

    // Claims the trial for this device. Whatever the reply says, the offer comes back claimed and
    // not eligible.
    suspend fun claimTrial(): Result<TrialOffer> = runCatching {
        ApiClient.call { apiClient.api.claimTrial(ClaimTrialRequest(DeviceId.value)) }.toOffer()
    }

    // Marks each free config with whether it is already installed.
    suspend fun freeConfigs(): Result<List<FreeConfig>> = runCatching { toFreeConfigs(ApiClient.call { apiClient.api.freeConfigs() }) }

    // Same shape and marking as freeConfigs, but from the emergency list.
    suspend fun emergencyConfigs(): Result<List<FreeConfig>> = runCatching {
        toFreeConfigs(ApiClient.call { apiClient.api.emergencyConfigs() })
    }

    /** A config counts as added when a server with the same [identity] is already in the user's servers. */
    private suspend fun toFreeConfigs(list: List<FreeConfigDto>): List<FreeConfig> {
        // A snapshot of the stored identities, taken once for the whole list.
        val known = prefs.profiles.first().mapTo(HashSet()) { it.identity() }
        return list.map {
            // A config without a URI gets an empty one, which does not parse.
            val uri = it.uri.orEmpty()
            // An unparseable link gives a null identity, which the set never contains, so it reads
            // as not added.
            val added = ConfigParser.parseLink(uri)?.identity() in known
            // A missing id or title becomes an empty string; the note passes through.
            FreeConfig(it.id.orEmpty(), it.title.orEmpty(), uri, it.note, alreadyAdded = added)
        }
    }

    /** Adds the config to the user's servers (once: a server with the same [identity] is not added again). */
    suspend fun addFreeConfig(config: FreeConfig): Result<Unit> = runCatching {
        // A link that does not parse fails with the bad-payload message and adds nothing.
        val profile = ConfigParser.parseLink(config.uri)
            ?: throw ApiException(null, ApiClient.string(R.string.api_error_bad_payload))
        val profiles = prefs.profiles.first()
        // A server that is already present counts as success and changes nothing.
        if (profiles.any { it.identity() == profile.identity() }) return@runCatching
        // A blank remark takes the config's title, and the new server goes last.
        prefs.saveProfiles(profiles + profile.copy(remark = profile.remark.ifBlank { config.title }))
        // Selects the new server only when no server is selected yet.
        if (prefs.selectedProfileId.first() == null) prefs.setSelectedProfile(profile.id)
    }

    // Returns the VIP status, whether buying is enabled, and the priced tiers.
    suspend fun vip(): Result<VipOffer> = runCatching { ApiClient.call { apiClient.api.vip() }.toOffer() }

    suspend fun buyVip(months: Int): Result<VipStatus> = runCatching {
        // The number of months passes through as given.
        val dto = ApiClient.call { apiClient.api.buyVip(BuyVipRequest(months)) }
        // Stores the new VIP end at once, without waiting for refreshAccount.
        VipStatus(dto.isVip, dto.expiresAt, dto.daysRemaining).also { prefs.setVipUntil(it.untilMillis()) }
    }

    // The recipient's display name is trimmed, and the raw result is returned.
    suspend fun giftVip(displayName: String, months: Int): Result<GiftVipResultDto> = runCatching {
        ApiClient.call { apiClient.api.giftVip(GiftVipRequest(displayName.trim(), months)) }
    }

    // Invites by trimmed display name and returns the raw string map.
    suspend fun inviteFamily(displayName: String): Result<Map<String, String>> = runCatching {
        ApiClient.call { apiClient.api.inviteFamily(InviteFamilyRequest(displayName.trim())) }
    }

    // The result is the new VIP expiry; the stored VIP end is not updated here.
    suspend fun acceptFamilyInvite(id: String): Result<String?> = runCatching {
        ApiClient.call { apiClient.api.acceptFamilyInvite(id) }.expiresAt
    }

    // Returns the raw flag map.
    suspend fun removeFamilyMember(id: String): Result<Map<String, Boolean>> = runCatching {
        ApiClient.call { apiClient.api.removeFamilyMember(id) }
    }

    // Returned as the raw DTO, without mapping.
    suspend fun vipFamily(): Result<VipFamilyDto> = runCatching { ApiClient.call { apiClient.api.vipFamily() } }

    // Returned as raw DTOs, without mapping.
    suspend fun vipInvitations(): Result<List<VipInvitationDto>> = runCatching { ApiClient.call { apiClient.api.vipInvitations() } }

    /** The result is whether VIP auto-renew is now on. */
    suspend fun setVipAutoRenew(enabled: Boolean, months: Int): Result<Boolean> = runCatching {
        // The months value is sent along with the flag, and either reply flag counts as on.
        ApiClient.call { apiClient.api.setVipAutoRenew(AutoRenewRequest(enabled, months)) }.let { it.enabled || it.autoRenew }
    }

    /** The welcome gift still to show; null when there is none (or it was dismissed). */
    suspend fun welcomeGift(): Result<WelcomeGift?> = runCatching { ApiClient.call { apiClient.api.welcomeGift() }.toGift() }

    // Only success or failure matters; the reply body is not read.
    suspend fun dismissWelcomeGift(): Result<Unit> = runCatching {
        ApiClient.callIgnoringBody { apiClient.api.dismissWelcomeGift() }
    }

    /** Stores a signed-in session: both tokens, then the account it came with. */
    private suspend fun saveSession(session: SessionDto) {
        // Both tokens must be present and non-blank, or the bad-payload error is thrown and
        // nothing is stored.
        val access = session.accessToken
        val refresh = session.refreshToken
        if (access.isNullOrBlank() || refresh.isNullOrBlank()) {
            throw ApiException(null, ApiClient.string(R.string.api_error_bad_payload))
        }
        // The tokens are stored first; the account follows only when the session carries a user.
        prefs.saveTokens(access, refresh)
        // Without a user object, the previously stored account stays as it was.
        session.user?.let { saveProfile(it.toProfile()) }
    }

    /** The account, and its VIP end, which the VIP-only settings read. */
    private suspend fun saveProfile(profile: AccountProfile) {
        // Stores the account, then its VIP end in epoch milliseconds, which is 0 when not VIP or
        // when the expiry does not parse.
        prefs.saveAccount(profile)
        prefs.setVipUntil(profile.vip.untilMillis())
    }

    // Wipes the stored account and sets the VIP end to 0.
    private suspend fun clearSession() {
        prefs.clearAccount()
        prefs.setVipUntil(0L)
    }

    // ── Community ──

    suspend fun communityState(): Result<CommunityState> =
        runCatching { ApiClient.call { apiClient.api.communityState() }.toState() }

    /** Accepts the rules; [name] is sent only when the server asked for one. */
    suspend fun joinCommunity(name: String?): Result<CommunityState> =
        runCatching { ApiClient.call { apiClient.api.joinCommunity(JoinCommunityRequest(name)) }.toState() }

    // Returns rooms with unread counts and last-message previews.
    suspend fun communityRooms(): Result<List<CommunityRoom>> =
        runCatching { ApiClient.call { apiClient.api.communityRooms() }.map { it.toRoom() } }

    // Returns mentions of the user across rooms.
    suspend fun communityMentions(): Result<List<CommunityMention>> =
        runCatching { ApiClient.call { apiClient.api.communityMentions() }.map { it.toMention() } }

    // Returns who is online and whether the user appears as online.
    suspend fun communityOnline(): Result<OnlinePresence> =
        runCatching { ApiClient.call { apiClient.api.communityOnline() }.toPresence() }

    // Returns the members this user has blocked.
    suspend fun communityMyBlocks(): Result<List<BlockedMember>> =
        runCatching { ApiClient.call { apiClient.api.communityMyBlocks() }.map { it.toBlocked() } }

    // The reply is discarded, and only success or failure is returned.
    suspend fun blockCommunityMember(name: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.blockCommunityMember(name) }; Unit }

    // Reverses blockCommunityMember by name; the reply is discarded.
    suspend fun unblockCommunityMember(name: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.unblockCommunityMember(name) }; Unit }

    // Sets whether this user appears in the online list.
    suspend fun setCommunityPresence(visible: Boolean): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.setCommunityPresence(PresenceRequest(visible)) }; Unit }

    // Returns the public profile of one member, looked up by name.
    suspend fun communityMember(name: String): Result<CommunityMember> =
        runCatching { ApiClient.call { apiClient.api.communityMember(name) }.toMember() }

    // The room's posts, each mapped with toPost.
    suspend fun communityPosts(roomId: String): Result<List<CommunityPost>> =
        runCatching { ApiClient.call { apiClient.api.communityPosts(roomId) }.map { it.toPost() } }

    // Marks the room as read; the reply is discarded.
    suspend fun markCommunityRoomRead(roomId: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.markCommunityRoomRead(roomId) }; Unit }

    /** The newest page of a room, or the page before the message [before]. */
    suspend fun communityMessages(roomId: String, before: String? = null): Result<MessagePage> =
        runCatching { ApiClient.call { apiClient.api.communityMessages(roomId, before) }.toPage() }

    /** The room's pinned message; null when none is pinned. */
    suspend fun communityPinned(roomId: String): Result<CommunityMessage?> = runCatching {
        // The reply is a map, and the first non-null value is taken, so an empty map or one with
        // only null values gives null.
        ApiClient.call { apiClient.api.communityPinned(roomId) }.values.firstOrNull { it != null }?.toMessage()
    }

    // The allowed reaction emojis; empty when the server sends none.
    suspend fun communityReactionPalette(): Result<List<String>> =
        runCatching { ApiClient.call { apiClient.api.communityReactions() }.reactions.orEmpty() }

    /** What changed in the room since the server time [since] (everything when null). */
    suspend fun communityMessagesUpdates(roomId: String, since: String?): Result<MessageSync> =
        runCatching { ApiClient.call { apiClient.api.communitySync(roomId, since = since) }.toSync() }

    // Posts to a room; the body is sent untrimmed.
    suspend fun sendCommunityMessage(
        roomId: String,
        body: String,
        replyToId: String?,
        mentions: List<String>,
    ): Result<CommunityMessage> = runCatching {
        // An empty mention list is sent as null.
        val request = SendCommunityMessageRequest(body, replyToId, mentions.takeIf { it.isNotEmpty() })
        // Returns the created message as the server echoes it.
        ApiClient.call { apiClient.api.sendCommunityMessage(roomId, request) }.toMessage()
    }

    suspend fun editCommunityMessage(id: String, body: String): Result<CommunityMessage> = runCatching {
        // The body is replaced as given, and the edited message comes back.
        ApiClient.call { apiClient.api.editCommunityMessage(id, EditCommunityMessageRequest(body)) }.toMessage()
    }

    // Deletes the user's own message; the reply is discarded.
    suspend fun deleteCommunityMessage(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.deleteCommunityMessage(id) }; Unit }

    /** Toggles the viewer's [emoji] on a message; the result is the message's reactions now. */
    suspend fun reactToCommunityMessage(id: String, emoji: String): Result<List<MessageReaction>> = runCatching {
        // Reactions without an emoji are dropped.
        ApiClient.call { apiClient.api.reactToCommunityMessage(id, ReactRequest(emoji)) }.reactions.orEmpty()
            .mapNotNull { it.toReaction() }
    }

    // The reason may be null; the reply is discarded.
    suspend fun reportCommunityMessage(id: String, reason: String?): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.reportCommunityMessage(id, ReportMessageRequest(reason)) }; Unit }

    // A staff-side delete, separate from an author deleting their own message.
    suspend fun staffDeleteMessage(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.staffDeleteCommunityMessage(id) }; Unit }

    // Staff undo of a staff delete; the reply is discarded.
    suspend fun staffRestoreMessage(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.staffRestoreCommunityMessage(id) }; Unit }

    // pinned true pins the message, and false unpins it.
    suspend fun staffPinMessage(id: String, pinned: Boolean): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.staffPinCommunityMessage(id, StaffPinRequest(pinned)) }; Unit }

    /** Blocks [name] from posting for [hours]. */
    suspend fun staffBlockMember(name: String, hours: Int, reason: String?): Result<Unit> = runCatching {
        // The hours and reason pass through unchecked.
        ApiClient.call { apiClient.api.staffBlockCommunityMember(name, StaffBlockRequest(hours, reason)) }
        Unit
    }

    // ── Games, crash, plinko, word, spin, progression, cosmetics ──

    suspend fun gameProfile(): Result<GameProfile> =
        runCatching { ApiClient.call { apiClient.api.gameProfile() }.toGameProfile() }

    // Returns the streak status and the reward road.
    suspend fun gameStreak(): Result<StreakState> =
        runCatching { ApiClient.call { apiClient.api.gameStreak() }.toStreakState() }

    // Claims today's streak reward.
    suspend fun claimGameStreak(): Result<StreakClaim> =
        runCatching { ApiClient.call { apiClient.api.claimGameStreak() }.toStreakClaim() }

    // The kind and mode are sent by their wire names; seatCount passes through.
    suspend fun joinGame(kind: GameKind, mode: GameMode, seatCount: Int): Result<GameMatch> = runCatching {
        ApiClient.call { apiClient.api.joinGame(JoinGameRequest(kind.wire, mode.wire, seatCount)) }.toMatch()
    }

    // Fetches one match by id.
    suspend fun gameMatch(id: String): Result<GameMatch> =
        runCatching { ApiClient.call { apiClient.api.gameMatch(id) }.toMatch() }

    // Rolls the dice and returns the updated match.
    suspend fun rollDice(id: String): Result<GameMatch> =
        runCatching { ApiClient.call { apiClient.api.rollDice(id) }.toMatch() }

    // piece is an index within the user's seat, matching the indexes toMatch assigns.
    suspend fun playPiece(id: String, piece: Int): Result<GameMatch> =
        runCatching { ApiClient.call { apiClient.api.playPiece(id, PlayMoveRequest(piece)) }.toMatch() }

    // Gives up the match; the reply is discarded.
    suspend fun forfeitGame(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.forfeitGame(id) }; Unit }

    // Sends an emoji sticker into the match; the reply is discarded.
    suspend fun sendSticker(id: String, emoji: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.sendGameSticker(id, SendStickerRequest(emoji)) }; Unit }

    // Returns the crash limits, grid and curve, with model defaults for any block the server
    // omits.
    suspend fun crashConfig(): Result<CrashConfig> =
        runCatching { ApiClient.call { apiClient.api.crashConfig() }.toCrashConfig() }

    // Returns the current round, the seats, the user's bet and the clock skew.
    suspend fun crashState(): Result<CrashState> =
        runCatching { ApiClient.call { apiClient.api.crashState() }.toCrashState() }

    /** The balance after the stake is taken. */
    suspend fun crashBet(stake: Int, auto: Double?): Result<Int> =
        runCatching { ApiClient.call { apiClient.api.crashBet(PlaceCrashBetRequest(stake, auto)) }.balance }

    /** The multiplier cashed out at and the payout. */
    suspend fun crashCashOut(): Result<Pair<Double, Int>> =
        runCatching { ApiClient.call { apiClient.api.crashCashOut() }.let { it.cashedAt to it.payout } }

    // Returns the top crash players.
    suspend fun crashLeaderboard(): Result<List<CrashLeader>> =
        runCatching { ApiClient.call { apiClient.api.crashLeaderboard() }.map { it.toCrashLeader() } }

    // Returns plinko limits, rows, multiplier tables and fairness data.
    suspend fun plinkoConfig(): Result<PlinkoConfig> =
        runCatching { ApiClient.call { apiClient.api.plinkoConfig() }.toPlinkoConfig() }

    // take is passed to the server as the number of past rounds to return.
    suspend fun plinkoHistory(take: Int): Result<List<PlinkoRound>> =
        runCatching { ApiClient.call { apiClient.api.plinkoHistory(take) }.map { it.toPlinkoRound() } }

    suspend fun plinkoDrop(risk: PlinkoRisk, rows: Int, bet: Int): Result<PlinkoDrop> = runCatching {
        // The risk goes by its wire name; rows and bet pass through unchecked.
        ApiClient.call { apiClient.api.plinkoDrop(DropBallRequest(risk.wire, rows, bet)) }.toPlinkoDrop()
    }

    // Returns today's spin status and the wheel's labels.
    suspend fun spinStatus(): Result<SpinStatus> =
        runCatching { ApiClient.call { apiClient.api.spinStatus() }.toSpinStatus() }

    // Spins once; the prize index and label come back.
    suspend fun spin(): Result<SpinResult> =
        runCatching { ApiClient.call { apiClient.api.spin() }.toSpinResult() }

    // Returns the word game's limits, its levels and any active round id.
    suspend fun wordConfig(): Result<WordConfig> =
        runCatching { ApiClient.call { apiClient.api.wordConfig() }.toWordConfig() }

    // The current round, with its board built from the reveal and shape.
    suspend fun wordRound(): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordRound() }.toWordRound() }

    // Starts a round, sending the level by its wire name.
    suspend fun wordStart(level: WordLevel): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordStart(StartWordRoundRequest(level.wire)) }.toWordRound() }

    // The letter is sent as a one-character string.
    suspend fun wordPick(letter: Char): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordPick(PickLetterRequest(letter.toString())) }.toWordRound() }

    // The guess is sent exactly as typed.
    suspend fun wordGuess(word: String): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordGuess(GuessWordRequest(word)) }.toWordRound() }

    // Moves on to the next word of the round.
    suspend fun wordNext(): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordNext() }.toWordRound() }

    // Gives up the round; the final round state comes back.
    suspend fun wordAbandon(): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordAbandon() }.toWordRound() }

    // Joins the duel queue at the given level.
    suspend fun wordQueueDuel(level: WordLevel): Result<WordDuel> =
        runCatching { ApiClient.call { apiClient.api.wordQueueDuel(QueueWordDuelRequest(level.wire)) }.toWordDuel() }

    // Fetches a duel by id.
    suspend fun wordDuel(duelId: String): Result<WordDuel> =
        runCatching { ApiClient.call { apiClient.api.wordDuel(duelId) }.toWordDuel() }

    // Returns the shop items together with the points balance.
    suspend fun cosmetics(): Result<CosmeticCatalogue> =
        runCatching { ApiClient.call { apiClient.api.cosmetics() }.toCatalogue() }

    // Buys an item by id; the reply is discarded.
    suspend fun buyCosmetic(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.buyCosmetic(id) }; Unit }

    // Equips an item by id; the reply is discarded.
    suspend fun equipCosmetic(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.equipCosmetic(id) }; Unit }

    /** Takes off whatever is worn in the [kind] slot. */
    suspend fun unequipCosmetic(kind: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.unequipCosmetic(kind) }; Unit }
}

// ── Community mappers ──

private fun CommunityRoomDto.toRoom() = CommunityRoom(
    id = id.orEmpty(),
    key = key,
    title = title.orEmpty(),
    description = description,
    icon = icon,
    color = color,
    kind = kind,
    vipOnly = vipOnly,
    locked = locked,
    canWrite = canWrite,
    isLocked = isLocked,
    slowModeSeconds = slowModeSeconds,
    unread = unread,
    lastReadAt = lastReadAt,
    lastMessage = lastMessage?.let { RoomPreview(it.author, it.body.orEmpty(), it.createdAt) },
)

/** A cosmetic without a key is nothing worn. */
private fun WornCosmeticDto.toWorn(): WornCosmetic? = key?.let { WornCosmetic(it, colorFrom, colorTo, style) }

/** A reaction without an emoji is dropped. */
private fun MessageReactionDto.toReaction(): MessageReaction? = emoji?.let { MessageReaction(it, count, mine) }

/**
 * A missing id, body or author becomes empty. Frame and skin without a key are null, reactions
 * without an emoji are dropped, and a reply keeps its body nullable.
 */
private fun CommunityMessageDto.toMessage() = CommunityMessage(
    id = id.orEmpty(),
    body = body.orEmpty(),
    author = author.orEmpty(),
    authorAvatar = authorAvatar,
    authorAvatarUrl = authorAvatarUrl,
    authorRank = authorRank,
    authorVip = authorVip,
    authorStaff = authorStaff,
    authorStaffRole = StaffRole.fromWire(authorStaffRole),
    authorFrame = authorFrame?.toWorn(),
    authorSkin = authorSkin?.toWorn(),
    isMine = isMine,
    createdAt = createdAt,
    editedAt = editedAt,
    pinned = pinned,
    deleted = deleted,
    canEdit = canEdit,
    canDelete = canDelete,
    reactions = reactions.orEmpty().mapNotNull { it.toReaction() },
    replyTo = replyTo?.let { ReplyPreview(it.id.orEmpty(), it.author.orEmpty(), it.body, it.deleted) },
)

/**
 * hasMore and serverTime pass through as sent.
 */
private fun CommunityMessagePageDto.toPage() =
    MessagePage(messages.orEmpty().map { it.toMessage() }, hasMore, serverTime)

/**
 * removedIds holds the ids reported as removed, and is empty when absent.
 */
private fun CommunitySyncDto.toSync() = MessageSync(
    messages = messages.orEmpty().map { it.toMessage() },
    serverTime = serverTime,
    removedIds = removedIds.orEmpty(),
    postingBlocked = postingBlocked,
)

/**
 * Every text defaults to an empty string.
 */
private fun CommunityMentionDto.toMention() = CommunityMention(
    id = id.orEmpty(),
    kind = kind.orEmpty(),
    read = read,
    createdAt = createdAt,
    roomId = roomId.orEmpty(),
    roomTitle = roomTitle.orEmpty(),
    messageId = messageId.orEmpty(),
    author = author.orEmpty(),
    body = body.orEmpty(),
)

/**
 * Member names default to empty; the count passes through.
 */
private fun OnlineDto.toPresence() = OnlinePresence(
    visible = visible,
    count = count,
    members = members.orEmpty().map { OnlineMember(it.name.orEmpty(), it.avatarKey, it.avatarUrl, it.rank) },
)

/**
 * The name defaults to empty; the other fields pass through.
 */
private fun BlockedMemberDto.toBlocked() = BlockedMember(name.orEmpty(), avatarKey, avatarUrl, createdAt)

/**
 * Frame and skin go through toWorn, so keyless ones are null, and staffRole goes through
 * StaffRole.fromWire.
 */
private fun CommunityMemberDto.toMember() = CommunityMember(
    avatarUrl = avatarUrl,
    name = name.orEmpty(),
    avatarKey = avatarKey,
    bio = bio,
    rank = rank,
    rankKey = rankKey,
    rankLabel = rankLabel,
    rankColor = rankColor,
    memberSince = memberSince,
    messageCount = messageCount,
    achievements = achievements.orEmpty().map { it.toServerAchievement() },
    isVip = isVip,
    isStaff = isStaff,
    staffRole = StaffRole.fromWire(staffRole),
    isMe = isMe,
    frame = frame?.toWorn(),
    skin = skin?.toWorn(),
)

/** A post for VIP members only has the audience VIP. */
private fun CommunityPostDto.toPost() = CommunityPost(
    id = id.orEmpty(),
    body = body.orEmpty(),
    isPinned = isPinned,
    vipOnly = audience.equals("VIP", ignoreCase = true),
    createdAt = createdAt,
)

// ── Games and cosmetics mappers ──

private fun StreakRewardDto.toStreakReward() = StreakReward(day, StreakRewardKind.from(kind), amount, milestone)

/**
 * XP, level and streak fields pass through; only the per-game stats are filtered.
 */
private fun GameProfileDto.toGameProfile() = GameProfile(
    level = level,
    maxLevel = maxLevel,
    xpInLevel = xpInLevel,
    xpForLevel = xpForLevel,
    totalXp = totalXp,
    gamesToNextLevel = gamesToNextLevel,
    nextFrameLevel = nextFrameLevel,
    streak = streak,
    longestStreak = longestStreak,
    doubleXpToday = doubleXpToday,
    freezes = freezes,
    // Records of games this app does not know are left out.
    games = games.orEmpty().mapNotNull { g ->
        GameKind.from(g.kind)?.let { GameStat(it, g.played, g.wins, g.losses, g.rating, g.bestStreak) }
    },
)

/**
 * The pending reward is null when absent, and the road is empty when absent.
 */
private fun StreakStateDto.toStreakState() = StreakState(
    streak = streak,
    longestStreak = longestStreak,
    dayInCycle = dayInCycle,
    claimedToday = claimedToday,
    freezes = freezes,
    pendingStreak = pendingStreak,
    pendingReward = pendingReward?.toStreakReward(),
    road = road.orEmpty().map { it.toStreakReward() },
)

/**
 * The reward is null when absent; the other fields map by position.
 */
private fun StreakClaimDto.toStreakClaim() =
    StreakClaim(claimed, streak, dayInCycle, longestStreak, reward?.toStreakReward(), freezesLeft)

/**
 * Captures default to an empty list.
 */
private fun GameTurnDto.toTurn() = GameTurn(
    seq = seq,
    seat = seat,
    piece = piece,
    roll = roll,
    from = from,
    to = to,
    captures = captures.orEmpty().map { GameCapture(it.seat, it.piece, it.from) },
    timedOut = timedOut,
)

/**
 * Pieces arrive as seat → steps of each piece, so a piece's index is its place in its seat's list;
 * a key that is not a seat number is left out. The turn's expiry becomes epoch ms, and recent turns
 * are put in play order (ascending seq).
 */
private fun GameMatchDto.toMatch() = GameMatch(
    id = id.orEmpty(),
    kind = GameKind.from(kind) ?: GameKind.LUDO,
    mode = GameMode.entries.firstOrNull { it.wire == mode } ?: GameMode.ONLINE,
    status = MatchStatus.from(status),
    seatCount = seatCount,
    mySeat = mySeat,
    turnSeat = turnSeat,
    turnSeconds = turnSeconds,
    turnExpiresAt = Formatters.epochMillis(turnExpiresAt),
    roll = roll,
    rollSeq = rollSeq,
    moves = moves.orEmpty().map { GameMove(it.piece, it.to, it.captures, it.finishes) },
    pieces = pieces.orEmpty().entries.sortedBy { it.key }.flatMap { (seat, steps) ->
        val n = seat.toIntOrNull() ?: return@flatMap emptyList()
        // For example, {"1": [0, 5], "0": [12]} gives pieces (0,0,12), (1,0,0) and (1,1,5): seats
        // in the order of their key text, and pieces by list position.
        steps.mapIndexed { index, at -> GamePiece(n, index, at) }
    },
    finished = finished.orEmpty(),
    players = players.orEmpty().map {
        // Players keep the server's order. An unknown kind falls back to LUDO and an unknown mode
        // to ONLINE.
        GameSeat(it.seat, it.isBot, it.isMe, it.name, it.avatarKey, it.level, it.forfeited, it.placement, it.xpAwarded)
    },
    recent = recent.orEmpty().sortedWith(GameTurnSeqComparator()).map { it.toTurn() },
    // A sticker without an emoji shows nothing, so it is dropped.
    stickers = stickers.orEmpty().mapNotNull { s -> s.emoji?.let { GameSticker(s.seat, it) } },
)

/**
 * Missing limits, grid or curve blocks take their model defaults, and recent keeps only the crash
 * points.
 */
private fun CrashConfigDto.toCrashConfig() = CrashConfig(
    enabled = enabled,
    balance = balance,
    limits = limits?.let { CrashLimits(it.min, it.max, it.maxWin) } ?: CrashLimits(),
    grid = grid?.let { CrashGrid(it.stakeStep, it.multiplierStep, it.minMultiplier, it.maxMultiplier) } ?: CrashGrid(),
    curve = curve?.let { CrashCurve(it.growth, it.bettingMs, it.aftermathMs) } ?: CrashCurve(),
    recent = recent.orEmpty().map { it.crashPoint },
)

/**
 * The phase resolves through CrashPhase.from, and the server's multiplier is kept as
 * serverMultiplier.
 */
private fun CrashRoundDto.toCrashRound() = CrashRound(
    id = id.orEmpty(),
    index = index,
    phase = CrashPhase.from(phase),
    startsAt = startsAt,
    endsAt = endsAt,
    crashPoint = crashPoint,
    link = link,
    chainCommitment = chainCommitment,
    serverMultiplier = multiplier,
)

/**
 * The skew is the server's clock ([CrashRoundDto.now]) minus this device's at the moment the
 * answer is read; a round without the server's time gives no skew.
 */
private fun CrashStateDto.toCrashState(): CrashState {
    // A missing round maps from an empty DTO, so the state always carries a round.
    val r = round ?: CrashRoundDto()
    // For example, a server time of 1,000,500 ms read at a device time of 1,000,000 gives a skew
    // of +500; a now of 0 or less gives 0.
    return CrashState(
        round = r.toCrashRound(),
        seats = seats.orEmpty().map {
            // The seat's user id is empty when missing; stake and payout pass through.
            CrashSeat(it.userId.orEmpty(), it.name, it.avatarKey, it.stake, it.cashedAt, it.payout, it.settled)
        },
        mine = mine?.let {
            // The user's own bet, null when there is none.
            CrashBet(it.betId.orEmpty(), it.stake, it.autoCashOut, it.cashedAt, it.manualAt, it.payout, it.settled)
        },
        online = online,
        clockSkewMs = if (r.now > 0) r.now - System.currentTimeMillis() else 0L,
    )
}

/**
 * Fields map by position; the user id is empty when missing.
 */
private fun CrashLeaderDto.toCrashLeader() =
    CrashLeader(rank, userId.orEmpty(), name, avatarKey, rounds, profit, bestMultiplier)

/** Tables and returns are keyed by risk and rows on the wire; unknown risks and rows are left out. */
private fun PlinkoConfigDto.toPlinkoConfig(): PlinkoConfig {
    // Outer keys must equal a PlinkoRisk wire value and inner keys must parse as ints; any other
    // entry is dropped.
    fun <V> byRisk(m: Map<String, Map<String, V>>?): Map<PlinkoRisk, Map<Int, V>> =
        m.orEmpty().entries.mapNotNull { (risk, byRows) ->
            val key = PlinkoRisk.entries.firstOrNull { it.wire == risk } ?: return@mapNotNull null
            // For example, row keys "8" and "x" keep only 8. Keys that parse to the same int keep
            // the last one.
            key to byRows.entries.mapNotNull { (rows, v) -> rows.toIntOrNull()?.let { it to v } }.toMap()
        }.toMap()
    // Missing or empty rows fall back to the default PlinkoConfig's rows, and fairness is null
    // when absent.
    return PlinkoConfig(
        enabled = enabled,
        balance = balance,
        limits = limits?.let { PlinkoLimits(it.min, it.max, it.dailyBalls, it.maxWin) } ?: PlinkoLimits(),
        rows = rows.orEmpty().ifEmpty { PlinkoConfig().rows },
        tables = byRisk(tables),
        returns = byRisk(returns),
        fairness = fairness?.let { PlinkoFairness(it.serverSeedHash.orEmpty(), it.clientSeed.orEmpty(), it.nonce) },
        ballsToday = ballsToday,
    )
}

/**
 * The risk goes through PlinkoRisk.from; the other fields map by position.
 */
private fun PlinkoRoundDto.toPlinkoRound() =
    PlinkoRound(id.orEmpty(), rows, PlinkoRisk.from(risk), bet, payout, bucket, multiplier)

/**
 * The path is empty when absent; the risk goes through PlinkoRisk.from.
 */
private fun PlinkoDropDto.toPlinkoDrop() = PlinkoDrop(
    roundId = roundId.orEmpty(),
    rows = rows,
    risk = PlinkoRisk.from(risk),
    bet = bet,
    path = path.orEmpty(),
    bucket = bucket,
    multiplier = multiplier,
    payout = payout,
    balance = balance,
)

/**
 * Segments keep only their labels, each empty when missing.
 */
private fun SpinStatusDto.toSpinStatus() = SpinStatus(
    enabled = enabled,
    segments = segments.orEmpty().map { it.label.orEmpty() },
    alreadySpun = alreadySpun,
    todaysPrize = todaysPrize,
    spinsAllowed = spinsAllowed,
    spinsLeft = spinsLeft,
    nextSpinAt = nextSpinAt,
)

/**
 * The label and kind default to empty.
 */
private fun SpinResultDto.toSpinResult() =
    SpinResult(index, label.orEmpty(), kind.orEmpty(), points, couponCode, couponExpiresAt)

/**
 * Each level rule resolves its level through WordLevel.from.
 */
private fun WordConfigDto.toWordConfig() = WordConfig(
    enabled = enabled,
    roundWords = roundWords,
    roundSeconds = roundSeconds,
    dailyWords = dailyWords,
    usedToday = usedToday,
    remainingToday = remainingToday,
    levels = levels.orEmpty().map { WordLevelRules(WordLevel.from(it.level), it.budget, it.fullXp, it.words) },
    activeRoundId = activeRoundId,
)

/**
 * The board of the word in play: [WordRoundDto.reveal] holds its letters ('·' for one not yet
 * found) without spaces, and [WordRoundDto.shape] the length of each word, one row per word. Without
 * a shape the reveal's own spaces part the rows. No reveal, no board.
 */
private fun WordRoundDto.toBoard(): WordBoard? {
    // Returns early, because everything below needs the reveal text.
    val text = reveal ?: return null
    // The letters without spaces, which the row lengths index into.
    val letters = text.replace(" ", "")
    // The running offset into letters, advanced by each row's length.
    var at = 0
    // For example, the reveal "C·T DO·" with no shape gives lengths [3, 3] and rows "C·T" and
    // "DO·", while shape [2, 4] gives "C·" and "TDO·". Both ends are clamped to the letter count,
    // so a shape longer than the letters gives short or empty rows, not an exception.
    val rows = (shape?.takeIf { it.isNotEmpty() } ?: text.split(' ').map { it.length }).map { n ->
        letters.substring(at.coerceAtMost(letters.length), (at + n).coerceAtMost(letters.length)).also { at += n }
    }
    // Found and missed letters become sets, which drops duplicates.
    return WordBoard(
        rows = rows,
        found = found.toSet(),
        missed = missed.toSet(),
        mistakes = mistakes,
        budget = budget,
        over = boardOver,
        solved = boardSolved,
        answer = answer,
    )
}

/**
 * The board is built by toBoard from this round's reveal and shape, and the level and state go
 * through their from mappers.
 */
private fun WordRoundDto.toWordRound() = WordRound(
    roundId = roundId,
    level = WordLevel.from(level),
    state = WordRoundState.from(state),
    fullXp = fullXp,
    roundWords = roundWords,
    wordIndex = wordIndex,
    solved = solved,
    failed = failed,
    secondsLeft = secondsLeft,
    board = toBoard(),
    xpAwarded = xpAwarded,
    duelId = duelId,
)

/** A duel is finished once it has a finishing time. */
private fun WordDuelDto.toWordDuel() = WordDuel(
    duelId = duelId,
    level = WordLevel.from(level),
    waiting = waiting,
    vsBot = vsBot,
    round = round?.toWordRound(),
    opponent = opponent?.let { WordOpponent(it.solved, it.failed, it.finished) },
    won = won,
    finished = finishedAt != null,
)

/**
 * Each item's missing texts become empty, and an absent source reads as the shop.
 */
private fun CosmeticCatalogueDto.toCatalogue() = CosmeticCatalogue(
    balance = balance,
    items = items.orEmpty().map {
        CosmeticItem(
            id = it.id.orEmpty(),
            key = it.key.orEmpty(),
            kind = it.kind.orEmpty(),
            title = it.title.orEmpty(),
            description = it.description,
            pricePoints = it.pricePoints,
            colorFrom = it.colorFrom,
            colorTo = it.colorTo,
            imageUrl = it.imageUrl,
            style = it.style,
            durationDays = it.durationDays,
            vipOnly = it.vipOnly,
            owned = it.owned,
            equipped = it.equipped,
            expiresAt = it.expiresAt,
            locked = it.locked,
            source = it.source ?: CosmeticItem.SOURCE_SHOP,
            unlockLevel = it.unlockLevel,
        )
    },
)
