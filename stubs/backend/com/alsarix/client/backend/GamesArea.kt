// Stand-in for the app's backend API (AppApi): the games area. Game profile (XP and level), daily streak, daily spin
// and its prize coupons, the cosmetics catalogue (buy, equip, unequip), Ludo against bots or other players, crash
// rounds, plinko drops from seeds and rows, word rounds and the word duel (a bot takes the second seat after 20 s).
// Stakes, payouts and prices move the account's points. Plain rules only: what a round needs to run and show its result.
package com.alsarix.client.backend

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

internal class GamesArea(private val s: BackendStandIn) {
    val riggedDice = ArrayDeque<Int>()
    val riggedCrashPoints = ArrayDeque<Double>()

    private fun today() = s.now() / DAY_MS
    private fun sha256(t: String) = MessageDigest.getInstance("SHA-256").digest(t.toByteArray()).joinToString("") { "%02x".format(it) }

    fun routes() {
        s.route("GET", "app/games/profile") { c -> profile(c.me) }
        s.route("GET", "app/games/streak") { c -> streakState(c.me) }
        s.route("POST", "app/games/streak/claim") { c -> claimStreak(c.me) }
        s.route("GET", "app/spin") { c -> spinStatus(c.me) }
        s.route("POST", "app/spin") { c -> spin(c.me) }
        s.route("GET", "app/spin/coupons") { c -> s.accountArea.couponsOf(c.me) }
        s.route("GET", "app/cosmetics") { c -> mapOf("balance" to c.me.points, "items" to catalogue.map { itemDto(it, c.me) }) }
        s.route("GET", "app/cosmetics/equipped") { c -> listOf("AVATAR", "FRAME", "SKIN").associate { k -> k.lowercase() to catalogue.firstOrNull { it.id == equipped(c.me)[k] }?.let(::equippedDto) } }
        s.route("POST", "app/cosmetics/{id}/buy") { c -> buy(c.me, item(c)) }
        s.route("POST", "app/cosmetics/{id}/equip") { c -> equip(c.me, item(c)) }
        s.route("DELETE", "app/cosmetics/equipped/{kind}") { c -> c.param("kind").uppercase().let { k -> equipped(c.me).remove(k); c.me.worn.remove(k) }; mapOf("equipped" to false) }
        ludoRoutes()
        crashRoutes()
        plinkoRoutes()
        wordRoutes()
    }

    // ---- XP, level, streak ----------------------------------------------------------------------------------------

    private class Stat { var played = 0; var wins = 0; var losses = 0; var run = 0; var bestRun = 0 }
    private val stats = mutableMapOf<String, Stat>()
    private fun stat(a: Account) = stats.getOrPut(a.id) { Stat() }
    private fun rating(st: Stat) = 1000 + 25 * (st.wins - st.losses)

    private fun xpFor(level: Int) = 100 + (level - 1) * 50
    /** Level, XP into it, XP the level needs. */
    private fun level(xp: Int): Triple<Int, Int, Int> {
        var level = 1
        var rest = xp
        while (level < 100 && rest >= xpFor(level)) { rest -= xpFor(level); level++ }
        return Triple(level, rest, xpFor(level))
    }

    private fun profile(a: Account): Any {
        val (lvl, into, need) = level(a.xp)
        val st = stat(a)
        val streak = streaks[a.id]
        return mapOf("level" to lvl, "maxLevel" to 100, "xpInLevel" to into, "xpForLevel" to need, "totalXp" to a.xp,
            "gamesToNextLevel" to (need - into + 19) / 20, "nextFrameLevel" to catalogue.filter { it.kind == "FRAME" && (it.unlockLevel ?: 0) > lvl }.minOfOrNull { it.unlockLevel!! },
            "streak" to (streak?.takeIf { it.lastDay >= today() - 1 }?.streak ?: 0), "longestStreak" to (streak?.longest ?: 0),
            "doubleXpToday" to false, "freezes" to 0,
            "games" to listOf(mapOf("kind" to "LUDO", "played" to st.played, "wins" to st.wins, "losses" to st.losses, "rating" to rating(st), "bestStreak" to st.bestRun)))
    }

    private class Streak { var streak = 0; var longest = 0; var lastDay = -10L }
    private val streaks = mutableMapOf<String, Streak>()
    private val road = listOf("XP" to 20, "POINTS" to 10, "XP" to 30, "POINTS" to 20, "XP" to 40, "POINTS" to 30, "POINTS" to 100)
    private fun reward(streak: Int): Map<String, Any> {
        val day = (streak - 1) % 7 + 1
        return mapOf("day" to day, "kind" to road[day - 1].first, "amount" to road[day - 1].second, "milestone" to (day == 7))
    }

    private fun streakState(a: Account): Any {
        val st = streaks.getOrPut(a.id) { Streak() }
        val claimed = st.lastDay == today()
        val current = if (st.lastDay >= today() - 1) st.streak else 0
        val pending = if (claimed) st.streak else current + 1
        return mapOf("streak" to current, "longestStreak" to st.longest, "dayInCycle" to (pending - 1) % 7 + 1,
            "claimedToday" to claimed, "freezes" to 0, "pendingStreak" to pending, "pendingReward" to reward(pending),
            "road" to (1..7).map { reward(it) })
    }

    private fun claimStreak(a: Account): Any {
        val st = streaks.getOrPut(a.id) { Streak() }
        if (st.lastDay == today()) fail(409, "ALREADY_CLAIMED", "Today's streak reward is already claimed")
        st.streak = if (st.lastDay == today() - 1) st.streak + 1 else 1
        st.longest = maxOf(st.longest, st.streak)
        st.lastDay = today()
        val r = reward(st.streak)
        if (r["kind"] == "XP") a.xp += r["amount"] as Int else a.addPoints(r["amount"] as Int)
        return mapOf("claimed" to true, "streak" to st.streak, "dayInCycle" to r["day"], "longestStreak" to st.longest, "reward" to r, "freezesLeft" to 0)
    }

    // ---- daily spin ------------------------------------------------------------------------------------------------

    private class Segment(val label: String, val kind: String, val amount: Long)
    private val segments = listOf(
        Segment("10 points", "POINTS", 10), Segment("Nothing", "NOTHING", 0), Segment("50 points", "POINTS", 50),
        Segment("20,000 T coupon", "COUPON", 200_000), Segment("20 points", "POINTS", 20), Segment("Nothing", "NOTHING", 0),
        Segment("100 points", "POINTS", 100), Segment("50,000 T coupon", "COUPON", 500_000),
    )
    private val spins = mutableMapOf<String, Pair<Long, String>>()

    private fun spinStatus(a: Account): Any {
        val spun = spins[a.id]?.takeIf { it.first == today() }
        return mapOf("enabled" to true, "segments" to segments.map { mapOf("label" to it.label, "kind" to it.kind) },
            "alreadySpun" to (spun != null), "todaysPrize" to spun?.second, "spinsUsed" to if (spun != null) 1 else 0,
            "spinsAllowed" to 1, "spinsLeft" to if (spun != null) 0 else 1, "nextSpinAt" to iso((today() + 1) * DAY_MS))
    }

    private fun spin(a: Account): Any {
        if (spins[a.id]?.first == today()) fail(409, "ALREADY_SPUN", "You have spun today; come back tomorrow")
        val index = s.random.nextInt(segments.size)
        val seg = segments[index]
        spins[a.id] = today() to seg.label
        val coupon = if (seg.kind == "COUPON") s.accountArea.addCoupon(a, seg.amount, seg.amount * 5, 14, "Spin prize: ${seg.label}") else null
        if (seg.kind == "POINTS") a.addPoints(seg.amount.toInt())
        return mapOf("index" to index, "label" to seg.label, "kind" to seg.kind, "points" to if (seg.kind == "POINTS") seg.amount else 0,
            "couponCode" to coupon?.code, "couponExpiresAt" to coupon?.expiresAt?.let(::iso), "nextSpinAt" to iso((today() + 1) * DAY_MS))
    }

    // ---- cosmetics -------------------------------------------------------------------------------------------------

    private class Item(val id: String, val kind: String, val title: String, val price: Int, val from: String, val to: String,
                       val style: String?, val vipOnly: Boolean = false, val unlockLevel: Int? = null)
    private val catalogue = listOf(
        Item("frame-spark", "FRAME", "Spark", 0, "#FDE68A", "#F59E0B", "LVL_SPARK", unlockLevel = 10),
        Item("frame-comet", "FRAME", "Comet", 0, "#93C5FD", "#3B82F6", "LVL_COMET", unlockLevel = 20),
        Item("frame-neon", "FRAME", "Neon bloom", 300, "#F0ABFC", "#A855F7", "NEONBLOOM"),
        Item("frame-frost", "FRAME", "Frost", 500, "#E0F2FE", "#38BDF8", "FROST"),
        Item("frame-regalia", "FRAME", "VIP regalia", 800, "#FDE047", "#B45309", "VIP_REGALIA", vipOnly = true),
        Item("skin-waves", "SKIN", "Waves", 200, "#67E8F9", "#0EA5E9", "WAVES"),
        Item("skin-aurora", "SKIN", "Aurora", 400, "#86EFAC", "#8B5CF6", "AURORA"),
        Item("skin-stars", "SKIN", "Stars", 0, "#1E3A8A", "#F8FAFC", "STARS", unlockLevel = 3),
        Item("skin-gold", "SKIN", "Liquid gold", 700, "#FDE68A", "#CA8A04", "LIQUIDGOLD", vipOnly = true),
        Item("avatar-fox", "AVATAR", "Fox", 150, "#FDBA74", "#EA580C", null),
        Item("avatar-owl", "AVATAR", "Owl", 150, "#D6D3D1", "#57534E", null),
    )
    private val owned = mutableMapOf<String, MutableSet<String>>()
    private val equippedByAccount = mutableMapOf<String, MutableMap<String, String>>()
    private fun equipped(a: Account) = equippedByAccount.getOrPut(a.id) { mutableMapOf() }
    private fun item(c: Call) = catalogue.firstOrNull { it.id == c.param("id") } ?: fail(404, "NOT_FOUND", "No such item")
    private fun levelReached(i: Item, a: Account) = i.unlockLevel != null && level(a.xp).first >= i.unlockLevel
    private fun owns(i: Item, a: Account) = levelReached(i, a) || i.id in owned[a.id].orEmpty()

    private fun itemDto(i: Item, a: Account) = mapOf(
        "id" to i.id, "key" to i.id, "kind" to i.kind, "title" to i.title, "description" to "${i.title} ${i.kind.lowercase()}",
        "pricePoints" to i.price, "colorFrom" to i.from, "colorTo" to i.to, "style" to i.style, "vipOnly" to i.vipOnly,
        "owned" to owns(i, a), "equipped" to (equipped(a)[i.kind] == i.id), "locked" to (i.unlockLevel != null && !levelReached(i, a)),
        "source" to if (i.unlockLevel != null) "LEVEL" else "SHOP", "unlockLevel" to i.unlockLevel,
    )
    private fun equippedDto(i: Item) = mapOf("key" to i.id, "title" to i.title, "colorFrom" to i.from, "colorTo" to i.to, "style" to i.style)

    private fun buy(a: Account, i: Item): Any {
        if (owns(i, a)) fail(409, "ALREADY_OWNED", "You own this item")
        if (i.unlockLevel != null) fail(409, "LEVEL_LOCKED", "This item unlocks at level ${i.unlockLevel}")
        if (i.vipOnly && !a.isVip(s.now())) fail(403, "VIP_REQUIRED", "This item is for VIP members")
        a.spendPoints(i.price)
        owned.getOrPut(a.id) { mutableSetOf() } += i.id
        return mapOf("owned" to true, "balance" to a.points)
    }

    private fun equip(a: Account, i: Item): Any {
        if (!owns(i, a)) fail(403, "NOT_OWNED", "Buy this item first")
        equipped(a)[i.kind] = i.id
        a.worn[i.kind] = mapOf("key" to i.id, "colorFrom" to i.from, "colorTo" to i.to, "style" to i.style)
        return mapOf("equipped" to true)
    }

    // ---- Ludo ------------------------------------------------------------------------------------------------------

    private class Seat(val seat: Int, var account: Account?) {
        val pieces = MutableList(4) { -1 }
        var forfeited = false
        var placement: Int? = null
        var xp = 0
    }

    private class Match(val id: String, val mode: String, val seatCount: Int, val createdAt: Long) {
        val seats = (if (seatCount == 2) listOf(0, 2) else listOf(0, 1, 2, 3)).map { Seat(it, null) }
        var status = "WAITING"
        var turn = 0
        var turnStarted = 0L
        var roll: Int? = null
        var rollSeq = 0
        val recent = mutableListOf<Map<String, Any?>>()
        var seq = 0
        val stickers = mutableListOf<Map<String, Any>>()
    }

    private val matches = mutableListOf<Match>()
    private val turnSeconds = 15
    private val safeCells = (0 until 4).flatMap { listOf(it * 13, it * 13 + 8) }.toSet()

    private fun ludoRoutes() {
        s.route("POST", "app/games/join") { c -> join(c) }
        s.route("GET", "app/games/match/{id}") { c -> matchDto(myMatch(c), c.me) }
        s.route("POST", "app/games/match/{id}/roll") { c -> roll(myMatch(c), c.me) }
        s.route("POST", "app/games/match/{id}/play") { c -> play(myMatch(c), c.me, c.needInt("piece")) }
        s.route("POST", "app/games/match/{id}/forfeit") { c -> forfeit(myMatch(c), c.me); OK }
        s.route("POST", "app/games/match/{id}/sticker") { c ->
            val m = myMatch(c)
            m.stickers += mapOf("seat" to m.seats.first { it.account == c.me }.seat, "emoji" to c.need("sticker"))
            while (m.stickers.size > 10) m.stickers.removeAt(0)
            OK
        }
    }

    private fun myMatch(c: Call) = matches.firstOrNull { it.id == c.param("id") && it.seats.any { s -> s.account == c.me } }
        ?.also(::catchUp) ?: fail(404, "NOT_FOUND", "No such match")

    private fun join(c: Call): Any {
        if (c.need("kind") != "LUDO") fail(422, "UNSUPPORTED_GAME", "Only Ludo is played here", "kind")
        val mode = c.need("mode")
        val seats = c.needInt("seatCount")
        if (seats !in setOf(2, 4)) fail(422, "VALIDATION_ERROR", "Play with 2 or 4 seats", "seatCount")
        matches.firstOrNull { m -> m.status in setOf("WAITING", "ACTIVE") && m.seats.any { it.account == c.me && !it.forfeited } }
            ?.let { catchUp(it); return matchDto(it, c.me) }
        val m = matches.firstOrNull { it.mode == "ONLINE" && mode == "ONLINE" && it.status == "WAITING" && it.seatCount == seats }
            ?: Match(s.newId("g"), mode, seats, s.now()).also { matches += it }
        m.seats.first { it.account == null }.account = c.me
        // Against bots the match starts at once; online it starts when the seats are full.
        if (mode == "BOT" || m.seats.all { it.account != null }) begin(m)
        return matchDto(m, c.me)
    }

    private fun begin(m: Match) {
        m.status = "ACTIVE"
        m.turn = m.seats.first { it.account != null }.seat
        m.turnStarted = s.now()
        botTurns(m)
    }

    private fun seat(m: Match, n: Int) = m.seats.first { it.seat == n }
    private fun isBot(st: Seat) = st.account == null
    private fun die() = riggedDice.removeFirstOrNull()?.coerceIn(1, 6) ?: (s.random.nextInt(6) + 1)
    private fun cell(seat: Int, steps: Int) = if (steps in 0 until 52) (seat * 13 + steps) % 52 else null

    /** Where each piece of [st] can go with [roll]: piece index to target steps. */
    private fun moves(st: Seat, roll: Int) = st.pieces.withIndex().mapNotNull { (i, p) ->
        when {
            p < 0 -> if (roll == 6) i to 0 else null
            p + roll <= 57 -> i to p + roll
            else -> null
        }
    }

    private fun captures(m: Match, st: Seat, to: Int): List<Pair<Seat, Int>> {
        val c = cell(st.seat, to) ?: return emptyList()
        if (c in safeCells) return emptyList()
        return m.seats.filter { it !== st }.flatMap { o -> o.pieces.indices.filter { cell(o.seat, o.pieces[it]) == c }.map { o to it } }
    }

    private fun record(m: Match, st: Seat, piece: Int, roll: Int, from: Int, to: Int, caps: List<Map<String, Int>>, timedOut: Boolean = false) {
        m.recent += mapOf("seq" to ++m.seq, "seat" to st.seat, "piece" to piece, "roll" to roll, "from" to from, "to" to to,
            "captures" to caps, "timedOut" to timedOut)
        while (m.recent.size > 20) m.recent.removeAt(0)
    }

    private fun move(m: Match, st: Seat, piece: Int, roll: Int) {
        val from = st.pieces[piece]
        val to = moves(st, roll).first { it.first == piece }.second
        val caps = captures(m, st, to).map { (o, i) -> mapOf("seat" to o.seat, "piece" to i, "from" to o.pieces[i]).also { o.pieces[i] = -1 } }
        st.pieces[piece] = to
        record(m, st, piece, roll, from, to, caps)
        if (st.pieces.all { it >= 57 }) finish(m) else nextTurn(m)
    }

    private fun nextTurn(m: Match) {
        m.roll = null
        val order = m.seats.filter { !it.forfeited }
        m.turn = order[(order.indexOfFirst { it.seat == m.turn } + 1) % order.size].seat
        m.turnStarted = s.now()
    }

    private fun botTurns(m: Match) {
        while (m.status == "ACTIVE" && isBot(seat(m, m.turn))) {
            val st = seat(m, m.turn)
            val r = die().also { m.roll = it; m.rollSeq++ }
            val options = moves(st, r)
            // A bot captures when it can, else moves its furthest piece.
            val pick = options.firstOrNull { captures(m, st, it.second).isNotEmpty() } ?: options.maxByOrNull { st.pieces[it.first] }
            if (pick == null) { record(m, st, -1, r, -1, -1, emptyList()); nextTurn(m) } else move(m, st, pick.first, r)
        }
    }

    /** Turns that ran out while nobody acted pass; a waiting online match fills with bots after 20 s. */
    private fun catchUp(m: Match) {
        if (m.status == "WAITING" && m.mode == "ONLINE" && s.now() - m.createdAt > 20_000) begin(m)
        while (m.status == "ACTIVE" && s.now() - m.turnStarted > turnSeconds * 1000L) {
            record(m, seat(m, m.turn), -1, m.roll ?: 0, -1, -1, emptyList(), timedOut = true)
            nextTurn(m)
            botTurns(m)
        }
    }

    private fun myTurn(m: Match, a: Account): Seat {
        if (m.status != "ACTIVE") fail(409, "MATCH_NOT_ACTIVE", "The match is not running")
        return seat(m, m.turn).takeIf { it.account == a } ?: fail(409, "NOT_YOUR_TURN", "It is not your turn")
    }

    private fun roll(m: Match, a: Account): Any {
        val st = myTurn(m, a)
        if (m.roll != null) fail(409, "ALREADY_ROLLED", "Move a piece first")
        val r = die().also { m.roll = it; m.rollSeq++ }
        if (moves(st, r).isEmpty()) { record(m, st, -1, r, -1, -1, emptyList()); nextTurn(m); botTurns(m) }
        return matchDto(m, a)
    }

    private fun play(m: Match, a: Account, piece: Int): Any {
        val st = myTurn(m, a)
        val r = m.roll ?: fail(409, "ROLL_FIRST", "Roll the die first")
        if (moves(st, r).none { it.first == piece }) fail(422, "ILLEGAL_MOVE", "That piece cannot move", "piece")
        move(m, st, piece, r)
        botTurns(m)
        return matchDto(m, a)
    }

    private fun forfeit(m: Match, a: Account) {
        val st = m.seats.first { it.account == a }
        if (m.status !in setOf("WAITING", "ACTIVE")) return
        st.forfeited = true
        if (m.status == "WAITING") { m.status = "ABANDONED"; return }
        val humansLeft = m.seats.any { it.account != null && !it.forfeited }
        if (!humansLeft || m.seats.count { !it.forfeited } <= 1) finish(m) else if (m.turn == st.seat) { nextTurn(m); botTurns(m) }
    }

    /** Places every seat by progress (forfeits last), gives XP, and a points prize to a human winner. */
    private fun finish(m: Match) {
        m.status = "FINISHED"
        m.roll = null
        m.seats.sortedWith(compareBy<Seat> { it.forfeited }.thenByDescending { it.pieces.sumOf { p -> p.coerceAtLeast(0) } })
            .forEachIndexed { i, st ->
                st.placement = i + 1
                st.xp = if (i == 0) 50 else 15
                st.account?.let { a ->
                    a.xp += st.xp
                    val stat = stat(a)
                    stat.played++
                    if (i == 0) { stat.wins++; stat.run++; stat.bestRun = maxOf(stat.bestRun, stat.run); a.addPoints(20) }
                    else { stat.losses++; stat.run = 0 }
                }
            }
    }

    private fun matchDto(m: Match, a: Account): Any {
        val mine = m.seats.firstOrNull { it.account == a }
        val myMoves = if (mine != null && m.status == "ACTIVE" && m.turn == mine.seat) m.roll?.let { r ->
            moves(mine, r).map { (p, to) -> mapOf("piece" to p, "to" to to, "captures" to captures(m, mine, to).size, "finishes" to (to == 57)) }
        } else null
        return mapOf("id" to m.id, "kind" to "LUDO", "mode" to m.mode, "status" to m.status, "seatCount" to m.seatCount,
            "mySeat" to mine?.seat, "turnSeat" to m.turn.takeIf { m.status == "ACTIVE" }, "turnSeconds" to turnSeconds,
            "turnExpiresAt" to iso(m.turnStarted + turnSeconds * 1000L).takeIf { m.status == "ACTIVE" },
            "roll" to m.roll, "rollSeq" to m.rollSeq.takeIf { it > 0 },
            "moves" to myMoves.orEmpty(), "noMoves" to (myMoves?.isEmpty() == true),
            "pieces" to m.seats.associate { it.seat.toString() to it.pieces.toList() },
            "finished" to (0 until 4).map { n -> m.seats.firstOrNull { it.seat == n }?.pieces?.count { it >= 57 } ?: 0 },
            "players" to m.seats.filter { it.account != null || m.status != "WAITING" }.map { st ->
                mapOf("seat" to st.seat, "isBot" to isBot(st), "isMe" to (st === mine), "name" to (st.account?.displayName ?: "Bot ${st.seat + 1}"),
                    "avatarKey" to st.account?.avatarKey, "level" to st.account?.let { level(it.xp).first }, "forfeited" to st.forfeited,
                    "placement" to st.placement, "xpAwarded" to st.xp)
            }, "recent" to m.recent, "stickers" to m.stickers)
    }

    // ---- crash -----------------------------------------------------------------------------------------------------

    private class Bet(val id: String, val account: Account, val stake: Int, val auto: Double?) {
        var cashedAt: Double? = null
        var manualAt: Double? = null
        var payout = 0
        var settled = false
    }

    private class Round(val index: Int, val id: String, val startsAt: Long, val crashPoint: Double, val salt: String, val crashAt: Long) {
        val bets = mutableListOf<Bet>()
    }

    private val growth = 0.17
    private val bettingMs = 8000L
    private val aftermathMs = 4000L
    private val crashLimits = mapOf("min" to 10, "max" to 500, "maxWin" to 50_000)
    private var round: Round? = null
    private val crashHistory = mutableListOf<Bet>()
    private val recentRounds = ArrayDeque<Round>()
    private val crashSeen = mutableMapOf<String, Long>()

    private fun msTo(mult: Double) = if (mult <= 1.0) 0L else ceil(ln(mult) / growth * 1000).toLong()
    private fun multiplierAt(ms: Long) = if (ms <= 0) 1.0 else maxOf(1.0, floor(exp(growth * ms / 1000.0) * 10 + 1e-9) / 10.0)

    private fun newRound(index: Int): Round {
        val u = s.random.nextDouble()
        val point = riggedCrashPoints.removeFirstOrNull() ?: (floor(97.0 / (1 - u)) / 100).coerceIn(1.0, 1000.0)
        val starts = s.now() + bettingMs
        return Round(index, s.newId("cr"), starts, point, s.token(8), starts + msTo(point))
    }

    /** Brings the rounds up to now: auto cash-outs that were reached pay, crashed rounds settle, a new round opens. */
    private fun current(): Round {
        var r = round ?: newRound(1).also { round = it }
        for (b in r.bets) {
            val auto = b.auto
            if (!b.settled && auto != null && auto <= r.crashPoint && s.now() >= r.startsAt + msTo(auto)) cashOut(b, auto)
        }
        if (s.now() >= r.crashAt) r.bets.filter { !it.settled }.forEach { it.settled = true; crashHistory += it }
        if (s.now() >= r.crashAt + aftermathMs) {
            recentRounds.addFirst(r)
            while (recentRounds.size > 12) recentRounds.removeLast()
            r = newRound(r.index + 1).also { round = it }
        }
        return r
    }

    private fun cashOut(b: Bet, mult: Double) {
        b.cashedAt = mult
        b.payout = minOf(floor(b.stake * mult).toInt(), crashLimits.getValue("maxWin"))
        b.settled = true
        b.account.addPoints(b.payout)
        crashHistory += b
    }

    private fun phase(r: Round) = when { s.now() < r.startsAt -> "BETTING"; s.now() < r.crashAt -> "RUNNING"; else -> "CRASHED" }

    private fun betDto(b: Bet) = mapOf("betId" to b.id, "userId" to b.account.id, "name" to b.account.displayName, "avatarKey" to b.account.avatarKey,
        "stake" to b.stake, "autoCashOut" to b.auto, "cashedAt" to b.cashedAt, "manualAt" to b.manualAt, "payout" to b.payout, "settled" to b.settled)

    private fun crashRoutes() {
        s.route("GET", "app/crash/config") { c -> mapOf("enabled" to true, "balance" to c.me.points, "limits" to crashLimits,
            "grid" to mapOf("stakeStep" to 10, "multiplierStep" to 0.1, "minMultiplier" to 1.1, "maxMultiplier" to 1000.0),
            "curve" to mapOf("growth" to growth, "bettingMs" to bettingMs, "aftermathMs" to aftermathMs),
            "recent" to current().let { recentRounds.map { mapOf("id" to it.id, "crashPoint" to it.crashPoint) } }) }
        s.route("GET", "app/crash/state") { c ->
            val r = current()
            val phase = phase(r)
            crashSeen[c.me.id] = s.now()
            val crashed = phase == "CRASHED"
            mapOf("online" to crashSeen.values.count { s.now() - it < 60_000 },
                "round" to mapOf("id" to r.id, "index" to r.index, "chainCommitment" to sha256("${r.id}:${r.crashPoint}:${r.salt}"),
                    "salt" to r.salt.takeIf { crashed }, "phase" to phase, "now" to s.now(), "startsAt" to r.startsAt,
                    "endsAt" to if (crashed) r.crashAt else r.startsAt, "crashPoint" to r.crashPoint.takeIf { crashed },
                    "multiplier" to if (crashed) r.crashPoint else multiplierAt(s.now() - r.startsAt)),
                "seats" to r.bets.map(::betDto), "mine" to r.bets.firstOrNull { it.account == c.me }?.let(::betDto))
        }
        s.route("POST", "app/crash/bet") { c ->
            val r = current()
            if (phase(r) != "BETTING") fail(409, "BETTING_CLOSED", "Bets open between rounds")
            if (r.bets.any { it.account == c.me }) fail(409, "ALREADY_BET", "You have a bet in this round")
            val stake = c.needInt("stake")
            if (stake !in crashLimits.getValue("min")..crashLimits.getValue("max")) fail(422, "VALIDATION_ERROR", "Stake between 10 and 500", "stake")
            val auto = c.double("autoCashOut")
            if (auto != null && auto !in 1.1..1000.0) fail(422, "VALIDATION_ERROR", "Auto cash-out between 1.1 and 1000", "autoCashOut")
            c.me.spendPoints(stake)
            val b = Bet(s.newId("b"), c.me, stake, auto).also { r.bets += it }
            mapOf("betId" to b.id, "roundId" to r.id, "stake" to stake, "autoCashOut" to auto, "balance" to c.me.points)
        }
        s.route("POST", "app/crash/cashout") { c ->
            val r = current()
            val b = r.bets.firstOrNull { it.account == c.me } ?: fail(404, "NO_BET", "You have no bet in this round")
            if (b.settled) fail(409, if (b.cashedAt != null) "ALREADY_CASHED_OUT" else "ROUND_CRASHED", "This bet is settled")
            if (phase(r) != "RUNNING") fail(409, "NOT_RUNNING", "The round is not running")
            val mult = multiplierAt(s.now() - r.startsAt)
            b.manualAt = mult
            cashOut(b, mult)
            mapOf("cashedAt" to mult, "payout" to b.payout)
        }
        s.route("GET", "app/crash/leaderboard") { c ->
            current()
            crashHistory.groupBy { it.account }.map { (a, bets) -> Triple(a, bets, bets.sumOf { it.payout - it.stake }) }
                .sortedByDescending { it.third }.take(c.query["take"]?.toIntOrNull() ?: 10).mapIndexed { i, (a, bets, profit) ->
                    mapOf("rank" to i + 1, "userId" to a.id, "name" to a.displayName, "avatarKey" to a.avatarKey, "rounds" to bets.size,
                        "profit" to profit, "bestMultiplier" to bets.mapNotNull { it.cashedAt }.maxOrNull())
                }
        }
    }

    // ---- plinko ----------------------------------------------------------------------------------------------------

    private class Seeds(var server: String, var client: String) { var nonce = 0 }
    private val plinkoRows = listOf(8, 10, 12, 14, 16)
    private val risks = mapOf("LOW" to 1.5, "MEDIUM" to 3.5, "HIGH" to 6.0)
    private fun chance(n: Int, k: Int) = (0 until k).fold(1.0) { acc, i -> acc * (n - i) / (i + 1) } / 2.0.pow(n)

    /** Bucket multipliers per risk and rows: symmetric, growing to the edges, scaled to return about 97 %. */
    private val tables = risks.mapValues { (_, steep) ->
        plinkoRows.associateWith { n ->
            val raw = (0..n).map { k -> exp(steep * ((k - n / 2.0) / (n / 2.0)).pow(2)) }
            val scale = 0.97 / (0..n).sumOf { chance(n, it) * raw[it] }
            raw.map { (floor(it * scale * 10) / 10).coerceAtLeast(0.1) }
        }
    }
    private val seeds = mutableMapOf<String, Seeds>()
    private val plinkoRounds = mutableListOf<Pair<Account, Map<String, Any?>>>()
    private fun seedsOf(a: Account) = seeds.getOrPut(a.id) { Seeds(s.token(), s.token(8)) }
    private fun fairness(sd: Seeds) = mapOf("serverSeedHash" to sha256(sd.server), "clientSeed" to sd.client, "nonce" to sd.nonce)

    private fun plinkoRoutes() {
        s.route("GET", "app/plinko/config") { c -> mapOf("enabled" to true, "balance" to c.me.points,
            "limits" to mapOf("min" to 10, "max" to 500, "dailyBalls" to 0, "maxWin" to 200_000), "risks" to risks.keys.toList(), "rows" to plinkoRows,
            "tables" to tables.mapValues { (_, byRows) -> byRows.mapKeys { it.key.toString() } },
            "returns" to tables.mapValues { (_, byRows) -> byRows.entries.associate { (n, t) -> n.toString() to (0..n).sumOf { chance(n, it) * t[it] } } },
            "fairness" to fairness(seedsOf(c.me)), "ballsToday" to plinkoRounds.count { it.first == c.me && parseIso(it.second["createdAt"] as String)!! / DAY_MS == today() }) }
        s.route("POST", "app/plinko/drop") { c -> drop(c) }
        s.route("GET", "app/plinko/history") { c -> plinkoRounds.filter { it.first == c.me }.map { it.second }.reversed().take(c.query["take"]?.toIntOrNull() ?: 30) }
    }

    /** The path comes from HMAC-SHA256(server seed, "client seed:nonce"): one bit per row, set = right. */
    private fun drop(c: Call): Any {
        val risk = c.need("risk")
        val table = tables[risk] ?: fail(422, "VALIDATION_ERROR", "Risk is LOW, MEDIUM or HIGH", "risk")
        val rows = c.needInt("rows")
        val multipliers = table[rows] ?: fail(422, "VALIDATION_ERROR", "Rows are one of $plinkoRows", "rows")
        val bet = c.needInt("bet")
        if (bet !in 10..500) fail(422, "VALIDATION_ERROR", "Bet between 10 and 500", "bet")
        c.me.spendPoints(bet)
        val sd = seedsOf(c.me)
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(sd.server.toByteArray(), "HmacSHA256")) }
        val bytes = mac.doFinal("${sd.client}:${sd.nonce}".toByteArray())
        val path = (0 until rows).map { bytes[it].toInt() and 1 == 1 }
        val bucket = path.count { it }
        val payout = minOf(floor(bet * multipliers[bucket]).toInt(), 200_000)
        c.me.addPoints(payout)
        val round = mapOf("id" to s.newId("pl"), "rows" to rows, "risk" to risk, "bet" to bet, "payout" to payout, "bucket" to bucket,
            "multiplier" to multipliers[bucket], "nonce" to sd.nonce++, "createdAt" to iso(s.now()))
        plinkoRounds += c.me to round
        return round - "id" - "createdAt" + mapOf("roundId" to round["id"], "path" to path, "balance" to c.me.points,
            "serverSeedHash" to sha256(sd.server), "clientSeed" to sd.client)
    }

    // ---- word game and duel ----------------------------------------------------------------------------------------

    private class Level(val budget: Int, val fullXp: Int, val words: List<String>)
    private val levels = linkedMapOf(
        "EASY" to Level(6, 30, listOf("کتاب", "دریا", "باران", "ماهی", "جنگل")),
        "MEDIUM" to Level(5, 60, listOf("خورشید", "پنجره", "ستاره", "زمستان", "کبوتر")),
        "HARD" to Level(4, 100, listOf("شب یلدا", "گل سرخ", "دریای خزر", "کوه دماوند", "باغ وحش")),
    )
    private val roundWords = 5
    private val roundSeconds = 600

    private class Board(val answer: String) {
        val found = linkedSetOf<Char>()
        val missed = linkedSetOf<Char>()
        var mistakes = 0
        var over = false
        var solved = false
    }

    private class WordRound(val id: String, val account: Account, val level: String, val words: List<String>, val duel: Duel?, var endsAt: Long) {
        var state = "ACTIVE"
        var index = 1
        var solved = 0
        var failed = 0
        var board = Board(words[0])
        var xp: Int? = null
    }

    private class Duel(val id: String, val level: String, val words: List<String>, val createdAt: Long) {
        val rounds = mutableListOf<WordRound>()
        var bot: WordRound? = null
        var finishedAt: Long? = null
    }

    private val wordRounds = mutableListOf<WordRound>()
    private val duels = mutableListOf<Duel>()
    private val wordsStarted = mutableMapOf<String, Pair<Long, Int>>()

    private fun usedToday(a: Account) = wordsStarted[a.id]?.takeIf { it.first == today() }?.second ?: 0
    private fun countWord(a: Account) { wordsStarted[a.id] = today() to usedToday(a) + 1 }

    /** A round past its time expires; a settled round gives its XP once. */
    private fun settle(r: WordRound, state: String = r.state) {
        if (r.state == "ACTIVE" && s.now() >= r.endsAt) r.state = "EXPIRED" else r.state = state
        if (r.state != "ACTIVE" && r.xp == null) {
            r.xp = levels.getValue(r.level).fullXp * r.solved / roundWords
            r.account.xp += r.xp!!
        }
        // A bot's round settles when the player's does.
        r.duel?.takeIf { d -> d.finishedAt == null && d.rounds.size == 2 && d.rounds.all { it === d.bot || it.state != "ACTIVE" || s.now() >= it.endsAt } }?.let { d ->
            d.rounds.filter { it.state == "ACTIVE" }.forEach { settle(it, if (it === d.bot) "FINISHED" else it.state) }
            d.finishedAt = s.now()
        }
    }

    private fun activeRound(a: Account) = wordRounds.filter { it.account == a }.onEach { settle(it) }.lastOrNull { it.state == "ACTIVE" }
    private fun myRound(c: Call) = activeRound(c.me) ?: fail(409, "NO_ACTIVE_ROUND", "Start a round first")

    private fun roundDto(r: WordRound): Map<String, Any?> {
        val lvl = levels.getValue(r.level)
        val b = r.board
        return mapOf("roundId" to r.id, "level" to r.level, "state" to r.state, "budget" to lvl.budget, "fullXp" to lvl.fullXp,
            "roundWords" to roundWords, "wordIndex" to r.index, "solved" to r.solved, "failed" to r.failed, "mistakes" to b.mistakes,
            "endsAt" to iso(r.endsAt), "secondsLeft" to if (r.state == "ACTIVE") ((r.endsAt - s.now()) / 1000).coerceAtLeast(0).toInt() else 0,
            "reveal" to b.answer.filter { it != ' ' }.map { if (it in b.found || b.over) it else '·' }.joinToString(""),
            "shape" to b.answer.split(' ').map { it.length }, "found" to b.found.joinToString(""), "missed" to b.missed.joinToString(""),
            "boardOver" to b.over, "boardSolved" to b.solved, "answer" to b.answer.takeIf { b.over }, "xpAwarded" to r.xp, "duelId" to r.duel?.id)
    }

    private fun mistake(r: WordRound) {
        val b = r.board
        b.mistakes++
        if (b.mistakes >= levels.getValue(r.level).budget) { b.over = true; r.failed++ }
    }

    private fun solve(r: WordRound) {
        r.board.found += r.board.answer.filter { it != ' ' }.toSet()
        r.board.over = true
        r.board.solved = true
        r.solved++
    }

    private fun newRound(a: Account, level: String, words: List<String>, duel: Duel?): WordRound {
        if (usedToday(a) >= 50) fail(409, "DAILY_LIMIT", "Today's words are used up")
        countWord(a)
        return WordRound(s.newId("w"), a, level, words, duel, s.now() + roundSeconds * 1000L).also { wordRounds += it }
    }

    private fun wordRoutes() {
        s.route("GET", "app/word/config") { c -> mapOf("enabled" to true, "roundWords" to roundWords, "roundSeconds" to roundSeconds,
            "dailyWords" to 50, "usedToday" to usedToday(c.me), "remainingToday" to 50 - usedToday(c.me),
            "levels" to levels.map { (k, l) -> mapOf("level" to k, "budget" to l.budget, "fullXp" to l.fullXp, "words" to roundWords) },
            "activeRoundId" to activeRound(c.me)?.id) }
        // A round that has ended is answered settled, so the player learns that it is over.
        s.route("GET", "app/word/round") { c -> roundDto(activeRound(c.me) ?: wordRounds.lastOrNull { it.account == c.me } ?: myRound(c)) }
        s.route("POST", "app/word/start") { c ->
            val level = c.need("level").takeIf { it in levels } ?: fail(422, "VALIDATION_ERROR", "Level is EASY, MEDIUM or HARD", "level")
            if (activeRound(c.me) != null) fail(409, "ROUND_ACTIVE", "Finish the round you are playing first")
            roundDto(newRound(c.me, level, levels.getValue(level).words.shuffled(s.random).take(roundWords), null))
        }
        s.route("POST", "app/word/pick") { c ->
            val r = myRound(c)
            val letter = c.need("letter").singleOrNull() ?: fail(422, "VALIDATION_ERROR", "Pick one letter", "letter")
            if (r.board.over) fail(409, "BOARD_OVER", "This word is over; go to the next one")
            if (letter !in r.board.found && letter !in r.board.missed) {
                if (letter in r.board.answer) {
                    r.board.found += letter
                    if (r.board.answer.all { it == ' ' || it in r.board.found }) solve(r)
                } else { r.board.missed += letter; mistake(r) }
            }
            roundDto(r)
        }
        s.route("POST", "app/word/guess") { c ->
            val r = myRound(c)
            if (r.board.over) fail(409, "BOARD_OVER", "This word is over; go to the next one")
            fun plain(t: String) = t.filter { !it.isWhitespace() && it != '\u200C' }
            if (plain(c.need("word")) == plain(r.board.answer)) solve(r) else mistake(r)
            roundDto(r)
        }
        s.route("POST", "app/word/next") { c ->
            val r = myRound(c)
            if (!r.board.over) fail(409, "BOARD_ACTIVE", "Finish this word first")
            if (r.index >= roundWords) settle(r, "FINISHED") else {
                if (usedToday(c.me) >= 50) fail(409, "DAILY_LIMIT", "Today's words are used up")
                countWord(c.me)
                r.board = Board(r.words[r.index++])
            }
            roundDto(r)
        }
        s.route("POST", "app/word/abandon") { c -> myRound(c).also { settle(it, "FINISHED") }.let(::roundDto) }
        s.route("POST", "app/word/duel") { c -> queueDuel(c) }
        s.route("GET", "app/word/duel") { c ->
            val d = duels.firstOrNull { it.id == c.query["id"] } ?: duels.lastOrNull { inDuel(it, c.me) }
            duelDto(d ?: fail(404, "NOT_FOUND", "No such duel"), c.me)
        }
    }

    private val duelQueue = mutableMapOf<String, Pair<Account, Duel>>()
    private fun inDuel(d: Duel, a: Account) = d.rounds.any { it.account == a } || duelQueue.values.any { it.first == a && it.second == d }

    /** Queues for a duel at a level; the second player of that level is matched and both play the same words. */
    private fun queueDuel(c: Call): Any {
        val level = c.need("level").takeIf { it in levels } ?: fail(422, "VALIDATION_ERROR", "Level is EASY, MEDIUM or HARD", "level")
        duels.lastOrNull { it.finishedAt == null && inDuel(it, c.me) }?.let { return duelDto(it, c.me) }
        if (activeRound(c.me) != null) fail(409, "ROUND_ACTIVE", "Finish the round you are playing first")
        val waiting = duelQueue[level]
        if (waiting == null) {
            val d = Duel(s.newId("d"), level, levels.getValue(level).words.shuffled(s.random).take(roundWords), s.now()).also { duels += it }
            duelQueue[level] = c.me to d
            return duelDto(d, c.me)
        }
        duelQueue.remove(level)
        val (first, d) = waiting
        d.rounds += newRound(first, level, d.words, d)
        d.rounds += newRound(c.me, level, d.words, d)
        return duelDto(d, c.me)
    }

    /** A duel that waited 20 s for a second player seats a bot; it plays the same words and solves a count of them drawn at random. */
    private fun seatBot(d: Duel) {
        val (first, queued) = duelQueue[d.level] ?: return
        if (queued !== d || s.now() - d.createdAt <= 20_000) return
        duelQueue.remove(d.level)
        d.rounds += newRound(first, d.level, d.words, d)
        d.bot = WordRound(s.newId("w"), Account(s.newId("bot"), null, null, "Bot", s.now()), d.level, d.words, d, d.rounds[0].endsAt)
            .apply { solved = s.random.nextInt(roundWords + 1); failed = roundWords - solved }.also { d.rounds += it }
    }

    private fun duelDto(d: Duel, a: Account): Any {
        seatBot(d)
        d.rounds.forEach { settle(it) }
        val mine = d.rounds.firstOrNull { it.account == a }
        val other = d.rounds.firstOrNull { it.account != a }
        val winner = if (d.finishedAt == null || d.rounds.size < 2 || d.rounds[0].solved == d.rounds[1].solved) null else d.rounds.maxBy { it.solved }.account
        return mapOf("duelId" to d.id, "level" to d.level, "waiting" to (d.rounds.size < 2), "vsBot" to (d.bot != null), "round" to mine?.let(::roundDto),
            "opponent" to other?.let { mapOf("solved" to it.solved, "failed" to it.failed, "finished" to (it.state != "ACTIVE")) },
            "finishedAt" to d.finishedAt?.let(::iso), "winnerId" to winner?.id, "won" to if (d.finishedAt == null || winner == null) null else winner == a)
    }
}
