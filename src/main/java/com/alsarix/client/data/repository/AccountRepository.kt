package com.alsarix.client.data.repository

import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.AccountProfile
import com.alsarix.client.data.model.BlockedMember
import com.alsarix.client.data.model.CommunityMember
import com.alsarix.client.data.model.CommunityMention
import com.alsarix.client.data.model.CommunityMessage
import com.alsarix.client.data.model.CommunityPost
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.data.model.MessagePage
import com.alsarix.client.data.model.MessageReaction
import com.alsarix.client.data.model.MessageSync
import com.alsarix.client.data.model.OnlineMember
import com.alsarix.client.data.model.OnlinePresence
import com.alsarix.client.data.model.PaymentInstructions
import com.alsarix.client.data.model.Plan
import com.alsarix.client.data.model.PlanCategory
import com.alsarix.client.data.model.PlanLocation
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.PurchasedService
import com.alsarix.client.data.model.Rank
import com.alsarix.client.data.model.RankTier
import com.alsarix.client.data.model.ReplyPreview
import com.alsarix.client.data.model.RoomPreview
import com.alsarix.client.data.model.ServerAchievement
import com.alsarix.client.data.model.ServiceSummary
import com.alsarix.client.data.model.StaffRole
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.model.SupportMessage
import com.alsarix.client.data.model.SupportTicket
import com.alsarix.client.data.model.VipStatus
import com.alsarix.client.data.model.WornCosmetic
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.remote.ApiClient
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.remote.SubscriptionFetcher
import com.alsarix.client.data.remote.dto.AccountDto
import com.alsarix.client.data.remote.dto.BlockedMemberDto
import com.alsarix.client.data.remote.dto.CheckoutResultDto
import com.alsarix.client.data.remote.dto.CommunityMemberDto
import com.alsarix.client.data.remote.dto.CommunityMentionDto
import com.alsarix.client.data.remote.dto.CommunityMessageDto
import com.alsarix.client.data.remote.dto.CommunityMessagePageDto
import com.alsarix.client.data.remote.dto.CommunityPostDto
import com.alsarix.client.data.remote.dto.CommunityRoomDto
import com.alsarix.client.data.remote.dto.CommunityStateDto
import com.alsarix.client.data.remote.dto.CommunitySyncDto
import com.alsarix.client.data.remote.dto.EditCommunityMessageRequest
import com.alsarix.client.data.remote.dto.JoinCommunityRequest
import com.alsarix.client.data.remote.dto.MessageReactionDto
import com.alsarix.client.data.remote.dto.OnlineDto
import com.alsarix.client.data.remote.dto.PlanDto
import com.alsarix.client.data.remote.dto.PresenceRequest
import com.alsarix.client.data.remote.dto.RankDto
import com.alsarix.client.data.remote.dto.ReactRequest
import com.alsarix.client.data.remote.dto.ReportMessageRequest
import com.alsarix.client.data.remote.dto.SendCommunityMessageRequest
import com.alsarix.client.data.remote.dto.ServerAchievementDto
import com.alsarix.client.data.remote.dto.ServiceDto
import com.alsarix.client.data.remote.dto.ServiceSummaryDto
import com.alsarix.client.data.remote.dto.StaffBlockRequest
import com.alsarix.client.data.remote.dto.StaffPinRequest
import com.alsarix.client.data.remote.dto.TicketDto
import com.alsarix.client.data.remote.dto.WornCosmeticDto

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

// ── Minor-unit parsing (amounts arrive as strings) ──
private fun String?.toMinorOrNull(): Long? = this?.trim()?.toLongOrNull()
/**
 * Amounts are trimmed before parsing, so " 12 " gives 12. Missing or non-numeric text, like "1.5",
 * becomes 0 here, while toMinorOrNull keeps it null where an absent value must differ from zero.
 */
private fun String?.toMinor(): Long = this?.toMinorOrNull() ?: 0L

private fun String.toPlainPart(): RequestBody = toRequestBody("text/plain".toMediaTypeOrNull())
/**
 * The extension match ignores case. Anything other than png or webp, including no extension, is
 * labelled image/jpeg.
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
    memberId = memberId,
    postingBlocked = postingBlocked,
)

/**
 * A missing status defaults to "ACTIVE" and a missing vip to VipStatus(). Without a wallet, both
 * wallet amounts are 0.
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
    walletBalanceMinor = wallet?.balanceMinor.toMinor(),
    totalSpentMinor = wallet?.totalSpentMinor.toMinor(),
    totalPurchases = totalPurchases,
    openTickets = openTickets,
    rank = rank?.toRank(),
    vip = vip?.let { VipStatus(active = it.isVip, expiresAt = it.expiresAt, daysRemaining = it.daysRemaining) }
        ?: VipStatus(),
    service = service?.toService(),
    achievements = achievements.orEmpty().map { it.toServerAchievement() },
)

private fun ServerAchievementDto.toServerAchievement() = ServerAchievement(
    key = key.orEmpty(),
    label = label.orEmpty(),
    description = description.orEmpty(),
    earned = earned,
)

/**
 * A missing traffic limit stays null while used traffic becomes 0. Status defaults to "UNKNOWN".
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
 * A missing key defaults to "bronze". Spent becomes 0 when absent, while the next threshold and
 * the remaining amount stay null.
 */
private fun RankDto.toRank() = Rank(
    tier = tier,
    key = key ?: "bronze",
    label = label.orEmpty(),
    color = color,
    ladder = ladder.mapNotNull { tierDto ->
        // Entries with a missing or blank label are skipped.
        val tierLabel = tierDto.label?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        // Only the label is required here; a missing key becomes an empty string.
        RankTier(tierDto.key.orEmpty(), tierLabel, tierDto.color)
    },
    nextLabel = nextLabel,
    nextAtMinor = nextAtMinor.toMinorOrNull(),
    spentMinor = spentMinor.toMinor(),
    remainingMinor = remainingMinor.toMinorOrNull(),
)

private fun PlanDto.toPlan(): Plan {
    val cat = PlanCategory.from(category)
    // Fall back to productName when title is missing.
    val title = title ?: productName.orEmpty()
    // Drop locations that have neither a country code nor a country name.
    val locs = locations.orEmpty().mapNotNull { loc ->
        val code = loc.countryCode?.trim().orEmpty()
        val cname = loc.countryName?.trim().orEmpty()
        // A location with only a code uses the code as its name too, so "DE" shows as "DE". A
        // blank city becomes null.
        if (code.isEmpty() && cname.isEmpty()) null else PlanLocation(
            countryCode = code,
            countryName = cname.ifEmpty { code },
            city = loc.city?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
    // discountPct truncates basis points by integer division: 1250 → 12, 99 → 0. A non-blank badge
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
        discountPct = (discountBps / 100),
        soldOut = soldOut,
        badge = badge?.takeIf { it.isNotBlank() },
        highlight = highlight || !badge.isNullOrBlank(),
    )
}

private fun CheckoutResultDto.toInstructions(): PaymentInstructions {
    // A missing payment throws ApiException with the localized error_payment_info text instead of
    // returning a half-filled result.
    val payment = payment
        ?: throw ApiException(
            null,
            XrayApplication.instance.getString(R.string.error_payment_info),
        )

    val instr = payment.instructions
    // The amount is taken from the payment, then the instructions, then the order total.
    // Unparseable text counts as absent, so 0 results only when all three fail. The payment's
    // expiry wins over the order's.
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
 * Only used and limit bytes are known, so upload and expire are fixed at 0 and a null limit
 * becomes a total of 0.
 */
private fun PurchasedService.toUsage() = SubscriptionUserInfo(
    upload = 0L,
    download = trafficUsedBytes,
    total = trafficLimitBytes ?: 0L,
    expire = 0L,
)

private fun TicketDto.toTicket(): SupportTicket = SupportTicket(
    id = id.orEmpty(),
    ticketNumber = ticketNumber,
    subject = subject.orEmpty(),
    status = status.orEmpty(),
    createdAt = createdAt,
    messages = messages.orEmpty().map {
        SupportMessage(
            id = it.id.orEmpty(),
            body = it.body.orEmpty(),
            fromStaff = it.fromStaff,
            createdAt = it.createdAt,
        )
    },
)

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

    // ── Community ──

    suspend fun communityState(): Result<CommunityState> =
        runCatching { ApiClient.call { apiClient.api.communityState() }.toState() }

    /** Accepts the rules; [name] is sent only when the server asked for one. */
    suspend fun joinCommunity(name: String?): Result<CommunityState> =
        runCatching { ApiClient.call { apiClient.api.joinCommunity(JoinCommunityRequest(name)) }.toState() }

    suspend fun communityRooms(): Result<List<CommunityRoom>> =
        runCatching { ApiClient.call { apiClient.api.communityRooms() }.map { it.toRoom() } }

    suspend fun communityMentions(): Result<List<CommunityMention>> =
        runCatching { ApiClient.call { apiClient.api.communityMentions() }.map { it.toMention() } }

    suspend fun communityOnline(): Result<OnlinePresence> =
        runCatching { ApiClient.call { apiClient.api.communityOnline() }.toPresence() }

    suspend fun communityMyBlocks(): Result<List<BlockedMember>> =
        runCatching { ApiClient.call { apiClient.api.communityMyBlocks() }.map { it.toBlocked() } }

    suspend fun blockCommunityMember(name: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.blockCommunityMember(name) }; Unit }

    suspend fun unblockCommunityMember(name: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.unblockCommunityMember(name) }; Unit }

    suspend fun setCommunityPresence(visible: Boolean): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.setCommunityPresence(PresenceRequest(visible)) }; Unit }

    suspend fun communityMember(name: String): Result<CommunityMember> =
        runCatching { ApiClient.call { apiClient.api.communityMember(name) }.toMember() }

    suspend fun communityPosts(roomId: String): Result<List<CommunityPost>> =
        runCatching { ApiClient.call { apiClient.api.communityPosts(roomId) }.map { it.toPost() } }

    suspend fun markCommunityRoomRead(roomId: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.markCommunityRoomRead(roomId) }; Unit }

    /** The newest page of a room, or the page before the message [before]. */
    suspend fun communityMessages(roomId: String, before: String? = null): Result<MessagePage> =
        runCatching { ApiClient.call { apiClient.api.communityMessages(roomId, before) }.toPage() }

    /** The room's pinned message; null when none is pinned. */
    suspend fun communityPinned(roomId: String): Result<CommunityMessage?> = runCatching {
        ApiClient.call { apiClient.api.communityPinned(roomId) }.values.firstOrNull { it != null }?.toMessage()
    }

    suspend fun communityReactionPalette(): Result<List<String>> =
        runCatching { ApiClient.call { apiClient.api.communityReactions() }.reactions.orEmpty() }

    /** What changed in the room since the server time [since] (everything when null). */
    suspend fun communityMessagesUpdates(roomId: String, since: String?): Result<MessageSync> =
        runCatching { ApiClient.call { apiClient.api.communitySync(roomId, since = since) }.toSync() }

    suspend fun sendCommunityMessage(
        roomId: String,
        body: String,
        replyToId: String?,
        mentions: List<String>,
    ): Result<CommunityMessage> = runCatching {
        val request = SendCommunityMessageRequest(body, replyToId, mentions.takeIf { it.isNotEmpty() })
        ApiClient.call { apiClient.api.sendCommunityMessage(roomId, request) }.toMessage()
    }

    suspend fun editCommunityMessage(id: String, body: String): Result<CommunityMessage> = runCatching {
        ApiClient.call { apiClient.api.editCommunityMessage(id, EditCommunityMessageRequest(body)) }.toMessage()
    }

    suspend fun deleteCommunityMessage(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.deleteCommunityMessage(id) }; Unit }

    /** Toggles the viewer's [emoji] on a message; the result is the message's reactions now. */
    suspend fun reactToCommunityMessage(id: String, emoji: String): Result<List<MessageReaction>> = runCatching {
        ApiClient.call { apiClient.api.reactToCommunityMessage(id, ReactRequest(emoji)) }.reactions.orEmpty()
            .mapNotNull { it.toReaction() }
    }

    suspend fun reportCommunityMessage(id: String, reason: String?): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.reportCommunityMessage(id, ReportMessageRequest(reason)) }; Unit }

    suspend fun staffDeleteMessage(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.staffDeleteCommunityMessage(id) }; Unit }

    suspend fun staffRestoreMessage(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.staffRestoreCommunityMessage(id) }; Unit }

    suspend fun staffPinMessage(id: String, pinned: Boolean): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.staffPinCommunityMessage(id, StaffPinRequest(pinned)) }; Unit }

    /** Blocks [name] from posting for [hours]. */
    suspend fun staffBlockMember(name: String, hours: Int, reason: String?): Result<Unit> = runCatching {
        ApiClient.call { apiClient.api.staffBlockCommunityMember(name, StaffBlockRequest(hours, reason)) }
        Unit
    }

    // ── Games, crash, plinko, word, spin, progression, cosmetics ──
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

private fun CommunityMessagePageDto.toPage() =
    MessagePage(messages.orEmpty().map { it.toMessage() }, hasMore, serverTime)

private fun CommunitySyncDto.toSync() = MessageSync(
    messages = messages.orEmpty().map { it.toMessage() },
    updated = updated.orEmpty().map { it.toMessage() },
    serverTime = serverTime,
    removedIds = removedIds.orEmpty(),
    postingBlocked = postingBlocked,
)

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

private fun OnlineDto.toPresence() = OnlinePresence(
    visible = visible,
    count = count,
    members = members.orEmpty().map { OnlineMember(it.name.orEmpty(), it.avatarKey, it.avatarUrl, it.rank) },
)

private fun BlockedMemberDto.toBlocked() = BlockedMember(name.orEmpty(), avatarKey, avatarUrl, createdAt)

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
