package com.alsarix.client.data.repository

import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.AccountProfile
import com.alsarix.client.data.model.CommunityState
import com.alsarix.client.data.model.PaymentInstructions
import com.alsarix.client.data.model.Plan
import com.alsarix.client.data.model.PlanCategory
import com.alsarix.client.data.model.PlanLocation
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.PurchasedService
import com.alsarix.client.data.model.Rank
import com.alsarix.client.data.model.RankTier
import com.alsarix.client.data.model.ServerAchievement
import com.alsarix.client.data.model.ServiceSummary
import com.alsarix.client.data.model.StaffRole
import com.alsarix.client.data.model.SubscriptionUserInfo
import com.alsarix.client.data.model.SupportMessage
import com.alsarix.client.data.model.SupportTicket
import com.alsarix.client.data.model.VipStatus
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.remote.ApiClient
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.remote.SubscriptionFetcher
import com.alsarix.client.data.remote.dto.AccountDto
import com.alsarix.client.data.remote.dto.CheckoutResultDto
import com.alsarix.client.data.remote.dto.CommunityStateDto
import com.alsarix.client.data.remote.dto.PlanDto
import com.alsarix.client.data.remote.dto.RankDto
import com.alsarix.client.data.remote.dto.ServerAchievementDto
import com.alsarix.client.data.remote.dto.ServiceDto
import com.alsarix.client.data.remote.dto.ServiceSummaryDto
import com.alsarix.client.data.remote.dto.TicketDto

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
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

    // ── Games, crash, plinko, word, spin, progression, cosmetics ──

    suspend fun gameProfile(): Result<GameProfile> =
        runCatching { ApiClient.call { apiClient.api.gameProfile() }.toGameProfile() }

    suspend fun gameStreak(): Result<StreakState> =
        runCatching { ApiClient.call { apiClient.api.gameStreak() }.toStreakState() }

    suspend fun claimGameStreak(): Result<StreakClaim> =
        runCatching { ApiClient.call { apiClient.api.claimGameStreak() }.toStreakClaim() }

    suspend fun joinGame(kind: GameKind, mode: GameMode, seatCount: Int): Result<GameMatch> = runCatching {
        ApiClient.call { apiClient.api.joinGame(JoinGameRequest(kind.wire, mode.wire, seatCount)) }.toMatch()
    }

    suspend fun gameMatch(id: String): Result<GameMatch> =
        runCatching { ApiClient.call { apiClient.api.gameMatch(id) }.toMatch() }

    suspend fun rollDice(id: String): Result<GameMatch> =
        runCatching { ApiClient.call { apiClient.api.rollDice(id) }.toMatch() }

    suspend fun playPiece(id: String, piece: Int): Result<GameMatch> =
        runCatching { ApiClient.call { apiClient.api.playPiece(id, PlayMoveRequest(piece)) }.toMatch() }

    suspend fun forfeitGame(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.forfeitGame(id) }; Unit }

    suspend fun sendSticker(id: String, emoji: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.sendGameSticker(id, SendStickerRequest(emoji)) }; Unit }

    suspend fun crashConfig(): Result<CrashConfig> =
        runCatching { ApiClient.call { apiClient.api.crashConfig() }.toCrashConfig() }

    suspend fun crashState(): Result<CrashState> =
        runCatching { ApiClient.call { apiClient.api.crashState() }.toCrashState() }

    /** The balance after the stake is taken. */
    suspend fun crashBet(stake: Int, auto: Double?): Result<Int> =
        runCatching { ApiClient.call { apiClient.api.crashBet(PlaceCrashBetRequest(stake, auto)) }.balance }

    /** The multiplier cashed out at and the payout. */
    suspend fun crashCashOut(): Result<Pair<Double, Int>> =
        runCatching { ApiClient.call { apiClient.api.crashCashOut() }.let { it.cashedAt to it.payout } }

    suspend fun crashLeaderboard(): Result<List<CrashLeader>> =
        runCatching { ApiClient.call { apiClient.api.crashLeaderboard() }.map { it.toCrashLeader() } }

    suspend fun plinkoConfig(): Result<PlinkoConfig> =
        runCatching { ApiClient.call { apiClient.api.plinkoConfig() }.toPlinkoConfig() }

    suspend fun plinkoHistory(take: Int): Result<List<PlinkoRound>> =
        runCatching { ApiClient.call { apiClient.api.plinkoHistory(take) }.map { it.toPlinkoRound() } }

    suspend fun plinkoDrop(risk: PlinkoRisk, rows: Int, bet: Int): Result<PlinkoDrop> = runCatching {
        ApiClient.call { apiClient.api.plinkoDrop(DropBallRequest(risk.wire, rows, bet)) }.toPlinkoDrop()
    }

    suspend fun spinStatus(): Result<SpinStatus> =
        runCatching { ApiClient.call { apiClient.api.spinStatus() }.toSpinStatus() }

    suspend fun spin(): Result<SpinResult> =
        runCatching { ApiClient.call { apiClient.api.spin() }.toSpinResult() }

    suspend fun wordConfig(): Result<WordConfig> =
        runCatching { ApiClient.call { apiClient.api.wordConfig() }.toWordConfig() }

    suspend fun wordRound(): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordRound() }.toWordRound() }

    suspend fun wordStart(level: WordLevel): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordStart(StartWordRoundRequest(level.wire)) }.toWordRound() }

    suspend fun wordPick(letter: Char): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordPick(PickLetterRequest(letter.toString())) }.toWordRound() }

    suspend fun wordGuess(word: String): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordGuess(GuessWordRequest(word)) }.toWordRound() }

    suspend fun wordNext(): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordNext() }.toWordRound() }

    suspend fun wordAbandon(): Result<WordRound> =
        runCatching { ApiClient.call { apiClient.api.wordAbandon() }.toWordRound() }

    suspend fun wordQueueDuel(level: WordLevel): Result<WordDuel> =
        runCatching { ApiClient.call { apiClient.api.wordQueueDuel(QueueWordDuelRequest(level.wire)) }.toWordDuel() }

    suspend fun wordDuel(duelId: String): Result<WordDuel> =
        runCatching { ApiClient.call { apiClient.api.wordDuel(duelId) }.toWordDuel() }

    suspend fun cosmetics(): Result<CosmeticCatalogue> =
        runCatching { ApiClient.call { apiClient.api.cosmetics() }.toCatalogue() }

    suspend fun buyCosmetic(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.buyCosmetic(id) }; Unit }

    suspend fun equipCosmetic(id: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.equipCosmetic(id) }; Unit }

    /** Takes off whatever is worn in the [kind] slot. */
    suspend fun unequipCosmetic(kind: String): Result<Unit> =
        runCatching { ApiClient.call { apiClient.api.unequipCosmetic(kind) }; Unit }
}

// ── Community mappers ──

// ── Games and cosmetics mappers ──

private fun StreakRewardDto.toStreakReward() = StreakReward(day, StreakRewardKind.from(kind), amount, milestone)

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

private fun StreakClaimDto.toStreakClaim() =
    StreakClaim(claimed, streak, dayInCycle, longestStreak, reward?.toStreakReward(), freezesLeft)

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
        steps.mapIndexed { index, at -> GamePiece(n, index, at) }
    },
    finished = finished.orEmpty(),
    players = players.orEmpty().map {
        GameSeat(it.seat, it.isBot, it.isMe, it.name, it.avatarKey, it.level, it.forfeited, it.placement, it.xpAwarded)
    },
    recent = recent.orEmpty().sortedWith(GameTurnSeqComparator()).map { it.toTurn() },
    // A sticker without an emoji shows nothing, so it is dropped.
    stickers = stickers.orEmpty().mapNotNull { s -> s.emoji?.let { GameSticker(s.seat, it) } },
)

private fun CrashConfigDto.toCrashConfig() = CrashConfig(
    enabled = enabled,
    balance = balance,
    limits = limits?.let { CrashLimits(it.min, it.max, it.maxWin) } ?: CrashLimits(),
    grid = grid?.let { CrashGrid(it.stakeStep, it.multiplierStep, it.minMultiplier, it.maxMultiplier) } ?: CrashGrid(),
    curve = curve?.let { CrashCurve(it.growth, it.bettingMs, it.aftermathMs) } ?: CrashCurve(),
    recent = recent.orEmpty().map { it.crashPoint },
)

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
    val r = round ?: CrashRoundDto()
    return CrashState(
        round = r.toCrashRound(),
        seats = seats.orEmpty().map {
            CrashSeat(it.userId.orEmpty(), it.name, it.avatarKey, it.stake, it.cashedAt, it.payout, it.settled)
        },
        mine = mine?.let {
            CrashBet(it.betId.orEmpty(), it.stake, it.autoCashOut, it.cashedAt, it.manualAt, it.payout, it.settled)
        },
        online = online,
        clockSkewMs = if (r.now > 0) r.now - System.currentTimeMillis() else 0L,
    )
}

private fun CrashLeaderDto.toCrashLeader() =
    CrashLeader(rank, userId.orEmpty(), name, avatarKey, rounds, profit, bestMultiplier)

/** Tables and returns are keyed by risk and rows on the wire; unknown risks and rows are left out. */
private fun PlinkoConfigDto.toPlinkoConfig(): PlinkoConfig {
    fun <V> byRisk(m: Map<String, Map<String, V>>?): Map<PlinkoRisk, Map<Int, V>> =
        m.orEmpty().entries.mapNotNull { (risk, byRows) ->
            val key = PlinkoRisk.entries.firstOrNull { it.wire == risk } ?: return@mapNotNull null
            key to byRows.entries.mapNotNull { (rows, v) -> rows.toIntOrNull()?.let { it to v } }.toMap()
        }.toMap()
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

private fun PlinkoRoundDto.toPlinkoRound() =
    PlinkoRound(id.orEmpty(), rows, PlinkoRisk.from(risk), bet, payout, bucket, multiplier)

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

private fun SpinStatusDto.toSpinStatus() = SpinStatus(
    enabled = enabled,
    segments = segments.orEmpty().map { it.label.orEmpty() },
    alreadySpun = alreadySpun,
    todaysPrize = todaysPrize,
    spinsAllowed = spinsAllowed,
    spinsLeft = spinsLeft,
    nextSpinAt = nextSpinAt,
)

private fun SpinResultDto.toSpinResult() =
    SpinResult(index, label.orEmpty(), kind.orEmpty(), points, couponCode, couponExpiresAt)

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
    val text = reveal ?: return null
    val letters = text.replace(" ", "")
    var at = 0
    val rows = (shape?.takeIf { it.isNotEmpty() } ?: text.split(' ').map { it.length }).map { n ->
        letters.substring(at.coerceAtMost(letters.length), (at + n).coerceAtMost(letters.length)).also { at += n }
    }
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
