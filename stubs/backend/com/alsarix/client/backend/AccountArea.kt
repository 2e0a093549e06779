// Stand-in for the app's backend API (AppApi): the account area. Profile and avatar, store info, plans, coupons, orders
// and card payments with receipts, purchased services and their subscriptions, wallet and top-ups, points, VIP and
// family, trial, referral, tickets, notifications, leaderboard, free and emergency configs, welcome gift, the
// exit-IP answer and the speed-test host. Billing answers unpaid: card payments and top-ups stay pending after their receipt until test code
// calls BackendStandIn.markPaid.
package com.alsarix.client.backend

import java.net.URLEncoder
import java.util.Base64
import java.util.UUID

internal class AccountArea(private val s: BackendStandIn) {
    class Plan(val id: String, val category: String, val title: String, val days: Int, val trafficGb: Long?,
               val devices: Int, val priceMinor: Long, val originalMinor: Long?, val countries: List<String>,
               val badge: String? = null, var stock: Int? = null)

    class Coupon(val code: String, val owner: Account?, val percentBps: Int, val fixedMinor: Long, val minOrderMinor: Long,
                 val expiresAt: Long, val description: String, val singleUse: Boolean, val usedBy: MutableSet<String> = mutableSetOf())

    class Service(val id: String, val owner: Account, val plan: Plan, val trial: Boolean = false) {
        var status = "PENDING"
        var startsAt: Long? = null
        var expiresAt: Long? = null
        var usedBytes = 0L
        val uuid = UUID.randomUUID().toString()
        val subToken = UUID.randomUUID().toString().replace("-", "")
        var suspendedAt: Long? = null
        var suspendedDays = 0
        var autoRenew = false
        var hidden = false
        var orderNumber: String? = null
        val limitBytes get() = plan.trafficGb?.let { it * 1_073_741_824L }
    }

    class Order(val id: String, val number: String, val owner: Account, val service: Service, val renewal: Boolean,
                val totalMinor: Long, val createdAt: Long) { var status = "PENDING_PAYMENT"; var payment: Payment? = null }

    class Payment(val id: String, val order: Order?, val topUpOwner: Account?, val amountMinor: Long, val createdAt: Long,
                  val expiresAt: Long) { var status = "AWAITING_RECEIPT"; var receipt: Map<String, String?>? = null }

    class Ticket(val id: String, val number: String, val owner: Account, val subject: String, val createdAt: Long) {
        var status = "OPEN"
        val messages = mutableListOf<Map<String, Any?>>()
    }

    class FamilyMember(val id: String, val host: Account, val guest: Account, val invitedAt: Long) {
        var status = "INVITED"
        var acceptedAt: Long? = null
    }

    private val plans = listOf(
        Plan("p-multi-50", "month_1", "50 GB · 1 month", 30, 50, 2, 1_500_000, null, listOf("DE", "NL")),
        Plan("p-multi-100", "month_1", "100 GB · 1 month", 30, 100, 3, 2_500_000, 3_000_000, listOf("DE", "NL", "FI"), "Popular"),
        Plan("p-multi-150", "month_2", "150 GB · 2 months", 60, 150, 3, 4_000_000, null, listOf("DE", "NL", "FI")),
        Plan("p-multi-250", "month_3", "250 GB · 3 months", 90, 250, 4, 6_000_000, null, listOf("DE", "NL", "FI"), stock = 5),
        Plan("p-multi-unl", "unlimited", "Unlimited · 1 month", 30, null, 2, 5_000_000, null, listOf("DE", "NL", "FI", "TR")),
        Plan("p-de-30", "month_1", "Germany 30 GB", 30, 30, 1, 1_000_000, null, listOf("DE")),
        Plan("p-tr-30", "month_1", "Turkey 30 GB", 30, 30, 1, 1_100_000, null, listOf("TR")),
    )
    private val trialPlan = Plan("p-trial", "other", "Free trial", 1, 1, 1, 0, null, listOf("DE"))
    private val countryNames = mapOf("DE" to "Germany", "NL" to "Netherlands", "FI" to "Finland", "TR" to "Turkey")
    val countries = plans.maxOf { it.countries.size }
    private val vipPrices = linkedMapOf(1 to 1_000_000L, 3 to 2_700_000L, 6 to 5_000_000L, 12 to 9_000_000L)

    private val coupons = mutableMapOf<String, Coupon>()
    private val services = mutableListOf<Service>()
    private val payments = mutableMapOf<String, Payment>()
    private val walletTx = mutableMapOf<String, MutableList<Map<String, Any?>>>()
    private val notices = mutableMapOf<String, MutableList<MutableMap<String, Any?>>>()
    private val tickets = mutableListOf<Ticket>()
    private val family = mutableListOf<FamilyMember>()
    private val trialDevices = mutableSetOf<String>()
    private val trialAccounts = mutableSetOf<String>()
    private val welcomeDismissed = mutableSetOf<String>()
    private val welcomeCoupon = mutableMapOf<String, Coupon>()
    private val referralClicks = mutableMapOf<String, Int>()
    private val referralRewardedAt = mutableMapOf<String, Long>()
    private val vipAutoRenew = mutableMapOf<String, Pair<Boolean, Int?>>()
    private val freeConfigIds = List(3) { UUID.randomUUID().toString() }
    private val emergencyIds = List(2) { UUID.randomUUID().toString() }
    private var orderCounter = 1000

    /** Store settings tests may change: the announcement shown and the app version offered. */
    var announcement: Map<String, String>? = mapOf("title" to "Store open", "body" to "New plans are in the store.", "level" to "info")
    var version = mapOf("latestCode" to 1, "latestName" to "1.0", "minSupportedCode" to 1)

    init {
        coupons["OFF10"] = Coupon("OFF10", null, 1000, 0, 0, Long.MAX_VALUE, "10% off any plan", singleUse = false)
    }

    private val instructions get() = mapOf(
        "storeName" to "Stand-in Store", "bankName" to "Stand-in Bank", "cardNumber" to "6037000000000000",
        "cardHolder" to "Stand-in Store", "sheba" to "IR000000000000000000000000",
    )

    fun routes() {
        s.route("GET", "app/bootstrap", auth = false) { bootstrap() }
        s.route("GET", "app/me") { c -> accountDto(c.me, c) }
        s.route("POST", "app/me") { c -> updateProfile(c) }
        s.route("POST", "app/me/avatar") { c -> uploadAvatar(c) }
        s.route("DELETE", "app/me/avatar") { c -> c.me.run { avatarKey = null; avatarUpload = null }; avatarDto(c.me, c) }
        s.raw("GET", "/uploads/avatar/{id}") { c -> avatarFile(c.param("id")) }
        s.route("GET", "app/welcome") { c -> welcome(c.me) }
        s.route("POST", "app/welcome/dismiss") { c -> welcomeDismissed += c.me.id; OK }
        s.route("GET", "app/free-configs", auth = false) { c -> freeConfigs(c, emergency = false) }
        s.route("GET", "app/vip/emergency-configs") { c -> freeConfigs(c, emergency = true) }
        s.route("GET", "app/points") { c -> points(c.me) }
        s.route("POST", "app/points/redeem") { c -> redeem(c) }
        s.route("GET", "app/plans", auth = false) { plans.map(::planDto) }
        s.route("POST", "app/coupon/preview") { c -> preview(c.me, plan(c.need("planId")), c.text("code")) }
        s.route("POST", "app/orders") { c -> checkout(c) }
        s.route("POST", "app/payments/{id}/receipt") { c -> receipt(c, myPayment(c)); myPayment(c).let { mapOf("paymentId" to it.id, "status" to it.status) } }
        s.route("GET", "app/wallet") { c -> wallet(c.me) }
        s.route("POST", "app/wallet/topup") { c -> topUp(c) }
        s.route("POST", "app/wallet/topup/{id}/receipt") { c -> receipt(c, myPayment(c)); myPayment(c).let { mapOf("id" to it.id, "status" to it.status) } }
        s.route("GET", "app/services") { c -> myServices(c.me).filter { !it.hidden }.map(::summaryDto) }
        s.route("GET", "app/services/active") { c -> mapOf("service" to active(c.me)?.let { serviceDto(it, c) }) }
        s.route("POST", "app/services/{id}/suspend") { c -> suspend(myService(c)) }
        s.route("POST", "app/services/{id}/resume") { c -> resume(myService(c)) }
        s.route("POST", "app/services/{id}/auto-renew") { c -> myService(c).autoRenew = c.bool("enabled") ?: false; mapOf("enabled" to myService(c).autoRenew, "autoRenew" to myService(c).autoRenew) }
        s.route("POST", "app/services/{id}/renew") { c -> renew(c, myService(c)) }
        s.route("POST", "app/services/{id}/hide") { c -> myService(c).hidden = true; OK }
        s.raw("GET", "/sub/{token}") { c -> subscription(c) }
        s.raw("GET", "/ip") { c -> exitIp(c) }
        // The speed-test host (alsarix.speedtest.url): N bytes down, any body up.
        s.raw("GET", "/__down") { c -> Raw(200, "application/octet-stream", ByteArray(c.query["bytes"]?.toIntOrNull() ?: 0)) }
        s.raw("POST", "/__up") { Raw(200, "text/plain", ByteArray(0)) }
        s.raw("GET", "/r/{code}") { c -> referralClick(c.param("code")) }
        s.route("GET", "app/trial", auth = false) { c -> trial(c.account, c.query["deviceId"]) }
        s.route("POST", "app/trial/claim") { c -> claimTrial(c) }
        s.route("GET", "app/referral") { c -> referral(c.me, c) }
        s.route("GET", "app/tickets") { c -> page(tickets.filter { it.owner == c.me && (c.query["status"] == null || it.status == c.query["status"]) }.reversed().map(::ticketDto)) }
        s.route("GET", "app/tickets/{id}") { c -> ticketDto(myTicket(c)) }
        s.route("POST", "app/tickets") { c -> openTicket(c) }
        s.route("POST", "app/tickets/{id}/reply") { c -> replyTicket(c, myTicket(c)) }
        s.route("GET", "app/notifications") { c -> mutableMapOf("items" to notices(c.me).reversed(), "hasMore" to false) }
        s.route("GET", "app/notifications/unread-count") { c -> mapOf("count" to notices(c.me).count { it["read"] == false }) }
        s.route("POST", "app/notifications/read-all") { c -> notices(c.me).forEach { it["read"] = true }; OK }
        s.route("POST", "app/notifications/{id}/read") { c ->
            (notices(c.me).firstOrNull { it["id"] == c.param("id") } ?: fail(404, "NOT_FOUND", "No such notification"))["read"] = true; OK
        }
        s.route("GET", "app/leaderboard") { leaderboard() }
        s.route("GET", "app/vip") { c -> vipOffer(c.me) }
        s.route("POST", "app/vip/purchase") { c -> buyVip(c) }
        s.route("POST", "app/vip/auto-renew") { c -> vipAutoRenew[c.me.id] = (c.bool("enabled") ?: false) to c.int("months"); vipAutoRenew.getValue(c.me.id).let { mapOf("enabled" to it.first, "autoRenew" to it.first, "months" to it.second) } }
        s.route("POST", "app/vip/gift") { c -> gift(c) }
        s.route("GET", "app/vip/family") { c -> familyDto(c.me) }
        s.route("GET", "app/vip/family/invitations") { c -> family.filter { it.guest == c.me && it.status == "INVITED" }.map { mapOf("id" to it.id, "from" to it.host.displayName, "invitedAt" to iso(it.invitedAt), "grantsUntil" to iso(it.host.ownVipUntil)) } }
        s.route("POST", "app/vip/family/invite") { c -> invite(c) }
        s.route("POST", "app/vip/family/invitations/{id}/accept") { c -> accept(c) }
        s.route("DELETE", "app/vip/family/{id}") { c -> removeMember(c) }
    }

    // ---- account --------------------------------------------------------------------------------------------------

    fun onRegistered(a: Account) {
        a.addPoints(100)
        welcomeCoupon[a.id] = addCoupon(a, 200_000, 1_000_000, 30, "Welcome coupon")
        notify(a, "WELCOME", "Welcome", "Your account is ready.", "home")
        a.referredBy?.let { notify(it, "REFERRAL", "New referral", "${a.displayName} joined with your code.", "profile") }
    }

    fun notify(a: Account, type: String, title: String, body: String, destination: String) {
        notices(a) += mutableMapOf("id" to s.newId("n"), "type" to type, "title" to title, "body" to body,
            "destination" to destination, "read" to false, "createdAt" to iso(s.now()))
    }

    private fun notices(a: Account) = notices.getOrPut(a.id) { mutableListOf() }

    fun accountDto(a: Account, c: Call): Map<String, Any?> = mapOf(
        "id" to a.id, "email" to a.email, "phone" to a.phone, "displayName" to a.displayName, "avatarKey" to a.avatarKey,
        "avatarUrl" to avatarUrl(a, c), "bio" to a.bio, "telegramHandle" to a.telegramHandle,
        "twoFactorEnabled" to (a.twoFactorCode != null), "status" to "ACTIVE", "memberSince" to iso(a.memberSince),
        "lastLoginAt" to a.lastLoginAt?.let(::iso), "lastLoginIp" to a.lastLoginIp,
        "wallet" to mapOf("balanceMinor" to a.walletMinor.toString(), "totalSpentMinor" to a.spentMinor.toString(), "currency" to "IRR"),
        "rank" to Ranks.dto(a.spentMinor), "vip" to vipStatus(a), "service" to active(a)?.let { serviceDto(it, c) },
        "totalPurchases" to a.purchases, "openTickets" to tickets.count { it.owner == a && it.status !in setOf("CLOSED", "RESOLVED") },
        "achievements" to listOf(
            achievement("first_purchase", "First purchase", "Buy a plan", "purchases", 1, a.purchases >= 1),
            achievement("vip", "VIP", "Become a VIP member", "vip", 1, a.isVip(s.now())),
            achievement("referrer", "Referrer", "Bring a friend who buys", "referrals", 1, s.accounts.any { it.referredBy == a && it.purchases > 0 }),
        ),
    )

    private fun achievement(key: String, label: String, description: String, metric: String, threshold: Int, earned: Boolean) =
        mapOf("key" to key, "label" to label, "description" to description, "metric" to metric, "threshold" to threshold, "earned" to earned)

    fun vipStatus(a: Account): Map<String, Any?> {
        val until = a.vipUntil()
        val vip = until > s.now()
        return mapOf("isVip" to vip, "expiresAt" to until.takeIf { vip }?.let(::iso), "daysRemaining" to if (vip) daysLeft(until) else null)
    }

    private fun daysLeft(until: Long) = ((until - s.now() + DAY_MS - 1) / DAY_MS).toInt()

    private fun updateProfile(c: Call): Any {
        val me = c.me
        c.str("telegramHandle")?.trim()?.let { handle ->
            if (handle.isNotEmpty() && !Regex("@?[A-Za-z0-9_]{5,32}").matches(handle))
                fail(422, "VALIDATION_ERROR", "A Telegram handle has 5-32 letters, digits or _", "telegramHandle")
            me.telegramHandle = handle.takeIf { it.isNotEmpty() }
        }
        c.str("bio")?.let { bio ->
            if (bio.length > 160) fail(422, "VALIDATION_ERROR", "The bio is at most 160 characters", "bio")
            me.bio = bio.trim().takeIf { it.isNotEmpty() }
        }
        c.text("avatarKey")?.let { me.avatarKey = it; me.avatarUpload = null }
        return accountDto(me, c)
    }

    private fun uploadAvatar(c: Call): Any {
        val file = c.parts.values.firstOrNull { it.fileName != null } ?: fail(422, "VALIDATION_ERROR", "No image sent", "file")
        if (file.contentType?.startsWith("image/") != true) fail(422, "VALIDATION_ERROR", "The avatar must be an image", "file")
        if (file.bytes.size > 20 * 1024 * 1024) fail(413, "FILE_TOO_LARGE", "The image is larger than 20 MB", "file")
        c.me.avatarUpload = file
        c.me.avatarVersion++
        c.me.avatarKey = null
        return avatarDto(c.me, c)
    }

    private fun avatarUrl(a: Account, c: Call) = a.avatarUpload?.let { "http://${c.host}/uploads/avatar/${a.id}?v=${a.avatarVersion}" }
    private fun avatarDto(a: Account, c: Call) = mapOf("avatarUrl" to avatarUrl(a, c), "avatarKey" to a.avatarKey)
    private fun avatarFile(id: String): Raw {
        val part = s.accounts.firstOrNull { it.id == id }?.avatarUpload ?: return Raw(404, "text/plain", "no avatar".toByteArray())
        return Raw(200, part.contentType ?: "image/jpeg", part.bytes)
    }

    private fun bootstrap() = mapOf(
        "store" to mapOf("name" to "Stand-in Store", "slug" to "stand-in", "supportPolicy" to "Replies within a day."),
        "support" to mapOf("telegram" to "@standin_support"),
        "payment" to instructions.filterKeys { it != "storeName" } + ("method" to "CARD_TO_CARD"),
        "announcement" to announcement, "version" to version, "signupEnabled" to true,
    )

    private fun welcome(a: Account): Any {
        if (a.id in welcomeDismissed) return emptyMap<String, Any>()
        val coupon = welcomeCoupon[a.id]
        return mapOf("title" to "Welcome gift", "body" to "Points and a coupon for your first plan.", "points" to 100,
            "walletToman" to 0, "couponCode" to coupon?.code, "couponToman" to (coupon?.fixedMinor ?: 0) / 10,
            "couponExpiresAt" to coupon?.expiresAt?.let(::iso))
    }

    // ---- configs and subscriptions --------------------------------------------------------------------------------

    /** vless, vmess and trojan links per country, each country on its own port of this server (so a delay test reaches it). */
    private fun links(uuid: String, host: String, names: List<String>): List<String> {
        val h = host.substringBeforeLast(':')
        fun enc(t: String) = URLEncoder.encode(t, Charsets.UTF_8).replace("+", "%20")
        return names.flatMapIndexed { i, name ->
            val p = s.port(i)
            val vmess = """{"v":"2","ps":"$name VMESS","add":"$h","port":"$p","id":"$uuid","aid":"0","scy":"auto","net":"tcp","type":"none","tls":""}"""
            listOf(
                "vless://$uuid@$h:$p?encryption=none&security=none&type=tcp#${enc("$name VLESS")}",
                "vmess://" + Base64.getEncoder().encodeToString(vmess.toByteArray()),
                "trojan://$uuid@$h:$p?security=none&type=tcp#${enc("$name TROJAN")}",
            )
        }
    }

    private fun serviceLinks(v: Service, host: String) = links(v.uuid, host, v.plan.countries.map { countryNames[it] ?: it })

    private fun freeConfigs(c: Call, emergency: Boolean): Any {
        if (emergency && !c.me.isVip(s.now())) fail(403, "VIP_REQUIRED", "Emergency configs are for VIP members")
        val ids = if (emergency) emergencyIds else freeConfigIds
        return ids.mapIndexed { i, id ->
            val title = (if (emergency) "Emergency " else "Free ") + (i + 1)
            mapOf("id" to id, "title" to title, "uri" to links(id, c.host, listOf(title))[i % 3], "note" to "Shared; speed not guaranteed")
        }
    }

    private fun subscription(c: Call): Raw {
        val v = services.firstOrNull { it.subToken == c.param("token") } ?: return Raw(404, "text/plain", "unknown subscription".toByteArray())
        if (state(v) != "ACTIVE") return Raw(403, "text/plain", "service ${state(v).lowercase()}".toByteArray())
        val body = Base64.getEncoder().encode(serviceLinks(v, c.host).joinToString("\n").toByteArray())
        val info = "upload=0; download=${v.usedBytes}; total=${v.limitBytes ?: 0}; expire=${(v.expiresAt ?: 0) / 1000}"
        return Raw(200, "text/plain; charset=utf-8", body, mapOf("subscription-userinfo" to info,
            "profile-update-interval" to "12", "profile-title" to v.plan.title))
    }

    /**
     * Only the address and its IPv4 or IPv6 label come from the call. A real exit-IP lookup would
     * report where the address is and which network it belongs to, but this stub always answers
     * with country code ZZ, the city Loopback and ASN 0, whatever the address is.
     */
    private fun exitIp(c: Call): Raw {
        val ip = c.remoteIp
        val json = """{"ip":"$ip","success":true,"type":"${if (':' in ip) "IPv6" else "IPv4"}","country":"Local","country_code":"ZZ",""" +
            """"city":"Loopback","connection":{"asn":0,"org":"Backend stand-in","isp":"Backend stand-in"}}"""
        return Raw(200, "application/json", json.toByteArray())
    }

    // ---- services ------------------------------------------------------------------------------------------------

    private fun myServices(a: Account) = services.filter { it.owner == a }
    private fun myService(c: Call) = services.firstOrNull { it.id == c.param("id") && it.owner == c.me } ?: fail(404, "NOT_FOUND", "No such service")

    /** The status as of now: an active service past its end or its traffic is EXPIRED. */
    private fun state(v: Service): String = when {
        v.status == "ACTIVE" && ((v.expiresAt ?: 0) <= s.now() || v.limitBytes?.let { v.usedBytes >= it } == true) -> "EXPIRED"
        else -> v.status
    }

    private fun active(a: Account) = myServices(a).filter { state(it) == "ACTIVE" && !it.hidden }.maxByOrNull { it.startsAt ?: 0 }

    private fun serviceDto(v: Service, c: Call): Map<String, Any?> {
        val live = state(v) == "ACTIVE"
        return mapOf(
            "id" to v.id, "status" to state(v), "orderNumber" to v.orderNumber, "planName" to v.plan.title,
            "subscriptionUrl" to if (live) "http://${c.host}/sub/${v.subToken}" else null,
            "configLinks" to if (live) serviceLinks(v, c.host) else emptyList(),
            "trafficLimitBytes" to v.limitBytes?.toString(), "trafficUsedBytes" to v.usedBytes.toString(),
            "deviceLimit" to v.plan.devices, "startsAt" to v.startsAt?.let(::iso), "expiresAt" to v.expiresAt?.let(::iso),
            "pendingReason" to if (v.status == "PENDING") "Awaiting payment" else null,
        )
    }

    private fun summaryDto(v: Service) = mapOf(
        "id" to v.id, "status" to state(v), "planName" to v.plan.title, "trafficLimitBytes" to v.limitBytes?.toString(),
        "trafficUsedBytes" to v.usedBytes.toString(), "expiresAt" to v.expiresAt?.let(::iso),
        "daysRemaining" to v.expiresAt?.let { daysLeft(it).coerceAtLeast(0) }, "hasCredentials" to (v.startsAt != null),
        "canRenew" to (!v.trial && v.status != "PENDING"), "suspendedAt" to v.suspendedAt?.let(::iso),
        "suspendedDaysTotal" to v.suspendedDays, "autoRenew" to v.autoRenew,
    )

    private fun suspend(v: Service): Any {
        if (state(v) != "ACTIVE") fail(409, "NOT_ACTIVE", "Only an active service can be suspended")
        v.status = "SUSPENDED"
        v.suspendedAt = s.now()
        return mapOf("expiresAt" to v.expiresAt?.let(::iso))
    }

    /** Resuming gives back the days spent suspended (started days count whole). */
    private fun resume(v: Service): Any {
        val since = v.suspendedAt ?: fail(409, "NOT_SUSPENDED", "The service is not suspended")
        val days = ((s.now() - since + DAY_MS - 1) / DAY_MS).toInt().coerceAtLeast(1)
        v.expiresAt = (v.expiresAt ?: s.now()) + days * DAY_MS
        v.suspendedDays += days
        v.suspendedAt = null
        v.status = "ACTIVE"
        return mapOf("expiresAt" to v.expiresAt?.let(::iso))
    }

    private fun activate(v: Service, renewal: Boolean) {
        val from = if (renewal) maxOf(s.now(), v.expiresAt ?: 0) else s.now()
        if (!renewal || v.startsAt == null) v.startsAt = s.now()
        v.expiresAt = from + v.plan.days * DAY_MS
        if (renewal) v.usedBytes = 0
        if (v.status != "SUSPENDED") v.status = "ACTIVE"
    }

    // ---- plans, coupons, orders, payments ------------------------------------------------------------------------

    private fun plan(id: String) = plans.firstOrNull { it.id == id } ?: fail(404, "NOT_FOUND", "No such plan", "planId")

    private fun planDto(p: Plan) = mapOf(
        "id" to p.id, "category" to p.category, "title" to p.title, "productName" to p.title,
        "description" to "${p.days} days, ${p.trafficGb?.let { "$it GB" } ?: "unlimited traffic"}, ${p.devices} devices",
        "features" to listOf("${p.countries.size} locations", "${p.devices} devices"),
        "locations" to p.countries.map { mapOf("countryCode" to it, "countryName" to countryNames[it]) },
        "durationDays" to p.days, "trafficBytes" to p.trafficGb?.let { (it * 1_073_741_824L).toString() },
        "deviceLimit" to p.devices, "priceMinor" to p.priceMinor.toString(), "originalPriceMinor" to p.originalMinor?.toString(),
        "discountBps" to (p.originalMinor?.let { ((it - p.priceMinor) * 10_000 / it).toInt() } ?: 0), "currency" to "IRR",
        "stockRemaining" to p.stock, "soldOut" to (p.stock == 0), "badge" to p.badge, "highlight" to (p.badge != null),
    )

    fun addCoupon(owner: Account, fixedMinor: Long, minOrderMinor: Long, days: Int, description: String): Coupon {
        val code = "C" + s.token(4).uppercase()
        return Coupon(code, owner, 0, fixedMinor, minOrderMinor, s.now() + days * DAY_MS, description, singleUse = true)
            .also { coupons[code] = it }
    }

    /** The unused coupons [a] owns, as the prize-coupon list shows them. */
    fun couponsOf(a: Account) = coupons.values.filter { it.owner == a && it.usedBy.isEmpty() && it.expiresAt > s.now() }.map {
        mapOf("code" to it.code, "discountMinor" to it.fixedMinor.toString(), "minOrderMinor" to it.minOrderMinor.toString(),
            "description" to it.description, "expiresAt" to iso(it.expiresAt))
    }

    /** The discount [code] gives on [p] for [a], or null with the reason it does not apply. */
    private fun discount(a: Account, p: Plan, code: String?): Pair<Long?, String> {
        val coupon = code?.let { coupons[it.uppercase()] } ?: return null to "Unknown coupon"
        return when {
            coupon.owner != null && coupon.owner != a -> null to "This coupon belongs to another account"
            coupon.expiresAt <= s.now() -> null to "This coupon has expired"
            a.id in coupon.usedBy || (coupon.singleUse && coupon.usedBy.isNotEmpty()) -> null to "This coupon was used"
            p.priceMinor < coupon.minOrderMinor -> null to "The order is below this coupon's minimum"
            else -> minOf(p.priceMinor, coupon.fixedMinor + p.priceMinor * coupon.percentBps / 10_000) to ""
        }
    }

    private fun preview(a: Account, p: Plan, code: String?): Any {
        val off = discount(a, p, code).first
        return mapOf("valid" to (off != null), "discountMinor" to (off ?: 0).toString(), "subtotalMinor" to p.priceMinor.toString(),
            "totalMinor" to (p.priceMinor - (off ?: 0)).toString())
    }

    private fun debitWallet(a: Account, amount: Long, kind: String, description: String) {
        if (a.walletMinor < amount) fail(402, "INSUFFICIENT_BALANCE", "The wallet balance is too low")
        a.walletMinor -= amount
        tx(a, kind, "DEBIT", amount, description)
    }

    private fun tx(a: Account, kind: String, direction: String, amount: Long, description: String) {
        walletTx.getOrPut(a.id) { mutableListOf() } += mapOf("id" to s.newId("tx"), "kind" to kind, "direction" to direction,
            "amountMinor" to amount.toString(), "balanceAfterMinor" to a.walletMinor.toString(), "description" to description,
            "createdAt" to iso(s.now()))
    }

    private fun checkout(c: Call): Any {
        val me = c.me
        val p = plan(c.need("planId"))
        if (p.stock == 0) fail(409, "SOLD_OUT", "This plan is sold out")
        val code = c.text("couponCode")
        val off = if (code == null) 0L else discount(me, p, code).let { (d, why) -> d ?: fail(422, "COUPON_INVALID", why, "couponCode") }
        val service = Service(s.newId("s"), me, p)
        val order = newOrder(me, service, renewal = false, total = p.priceMinor - off)
        if (c.bool("useBalance") == true) debitWallet(me, order.totalMinor, "PURCHASE", "Order ${order.number}")
        code?.let { coupons.getValue(it.uppercase()).usedBy += me.id }
        p.stock = p.stock?.minus(1)
        services += service
        return settle(order, c.bool("useBalance") == true)
    }

    private fun newOrder(a: Account, v: Service, renewal: Boolean, total: Long) =
        Order(s.newId("o"), "ORD-${++orderCounter}", a, v, renewal, total, s.now()).also { v.orderNumber = v.orderNumber ?: it.number }

    /** Paid from the balance at once, or left pending with a card payment awaiting its receipt. */
    private fun settle(order: Order, fromBalance: Boolean): Map<String, Any?> {
        if (fromBalance) paid(order) else {
            order.payment = Payment(s.newId("pay"), order, null, order.totalMinor, s.now(), s.now() + DAY_MS).also { payments[it.id] = it }
        }
        return orderDto(order) + mapOf("currency" to "IRR", "expiresAt" to order.payment?.let { iso(it.expiresAt) },
            "paidFromCredit" to fromBalance, "payment" to order.payment?.let(::paymentDto))
    }

    private fun paid(order: Order) {
        order.status = "PAID"
        activate(order.service, order.renewal)
        val a = order.owner
        a.purchases++
        a.spentMinor += order.totalMinor
        val referrer = a.referredBy
        if (referrer != null && a.id !in referralRewardedAt) {
            referralRewardedAt[a.id] = s.now()
            referrer.addPoints(200)
            notify(referrer, "REFERRAL", "Referral reward", "${a.displayName} bought a plan: 200 points for you.", "profile")
        }
    }

    private fun orderDto(o: Order) = mapOf("orderId" to o.id, "id" to o.id, "orderNumber" to o.number, "status" to o.status,
        "totalMinor" to o.totalMinor.toString(), "createdAt" to iso(o.createdAt))

    private fun paymentDto(p: Payment) = mapOf("id" to p.id, "amountMinor" to p.amountMinor.toString(), "status" to p.status,
        "expiresAt" to iso(p.expiresAt), "instructions" to instructions + mapOf("amountMinor" to p.amountMinor.toString(),
            "note" to (p.order?.let { "Order ${it.number}" } ?: "Wallet top-up")))

    private fun myPayment(c: Call) = payments[c.param("id")]?.takeIf { (it.order?.owner ?: it.topUpOwner) == c.me }
        ?: fail(404, "NOT_FOUND", "No such payment")

    /** Stores a receipt: the payment then waits for review; it is not paid by this. */
    private fun receipt(c: Call, p: Payment) {
        if (p.status == "PAID") fail(409, "ALREADY_PAID", "This payment is already confirmed")
        if (p.expiresAt <= s.now()) fail(409, "PAYMENT_EXPIRED", "This payment has expired")
        val file = c.parts.values.firstOrNull { it.fileName != null } ?: fail(422, "VALIDATION_ERROR", "Attach the receipt image", "file")
        p.receipt = mapOf("file" to file.fileName, "bankTrackingNumber" to c.parts["bankTrackingNumber"]?.text,
            "payerCardLast4" to c.parts["payerCardLast4"]?.text, "payerName" to c.parts["payerName"]?.text)
        p.status = "PENDING_REVIEW"
    }

    fun markPaid(id: String) {
        val p = payments[id] ?: error("no payment or top-up $id")
        if (p.status == "PAID") return
        p.status = "PAID"
        p.order?.let { order ->
            paid(order)
            notify(order.owner, "PAYMENT", "Payment confirmed", "Order ${order.number} is paid.", "profile")
        }
        p.topUpOwner?.let { a ->
            a.walletMinor += p.amountMinor
            a.toppedUpMinor += p.amountMinor
            tx(a, "TOPUP", "CREDIT", p.amountMinor, "Top-up")
            notify(a, "TOPUP", "Wallet topped up", "Your top-up was credited.", "wallet")
        }
    }

    private fun renew(c: Call, v: Service): Any {
        if (v.trial || v.status == "PENDING") fail(409, "NOT_RENEWABLE", "This service cannot be renewed")
        val order = newOrder(c.me, v, renewal = true, total = v.plan.priceMinor)
        val fromBalance = c.bool("useStoreCredit") == true
        if (fromBalance) debitWallet(c.me, order.totalMinor, "RENEWAL", "Renewal ${order.number}")
        return settle(order, fromBalance)
    }

    // ---- wallet and points ---------------------------------------------------------------------------------------

    private fun openTopUp(a: Account) = payments.values.firstOrNull { it.topUpOwner == a && it.status != "PAID" && it.expiresAt > s.now() }

    private fun wallet(a: Account) = mapOf(
        "balanceMinor" to a.walletMinor.toString(), "totalToppedUpMinor" to a.toppedUpMinor.toString(),
        "totalSpentMinor" to walletTx[a.id].orEmpty().filter { it["direction"] == "DEBIT" }.sumOf { (it["amountMinor"] as String).toLong() }.toString(),
        "currency" to "IRR", "transactions" to walletTx[a.id].orEmpty().reversed(),
        "pendingTopUp" to openTopUp(a)?.let { mapOf("id" to it.id, "status" to it.status, "amountMinor" to it.amountMinor.toString(),
            "awaitingReceipt" to (it.status == "AWAITING_RECEIPT"), "expiresAt" to iso(it.expiresAt), "createdAt" to iso(it.createdAt)) },
    )

    private fun topUp(c: Call): Any {
        val toman = c.needInt("amountToman")
        if (toman !in 10_000..100_000_000) fail(422, "VALIDATION_ERROR", "Top up between 10,000 and 100,000,000 toman", "amountToman")
        val open = openTopUp(c.me)
        val p = open ?: Payment(s.newId("top"), null, c.me, toman * 10L, s.now(), s.now() + DAY_MS).also { payments[it.id] = it }
        return mapOf("id" to p.id, "status" to p.status, "amountMinor" to p.amountMinor.toString(), "expiresAt" to iso(p.expiresAt),
            "alreadyOpen" to (open != null), "instructions" to paymentDto(p)["instructions"])
    }

    private fun points(a: Account) = mapOf(
        "balance" to a.points, "lifetimeEarned" to a.pointsEarned, "lifetimeSpent" to a.pointsSpent, "pointsPerStep" to 100,
        "tomanPerStep" to 1000, "minPoints" to 100, "redeemableMinor" to (a.points / 100 * 10_000L).toString(), "canRedeem" to (a.points >= 100),
    )

    /** Points become a single-use discount coupon: 100 points per 1,000 toman. */
    private fun redeem(c: Call): Any {
        val n = c.needInt("points")
        if (n < 100 || n % 100 != 0) fail(422, "VALIDATION_ERROR", "Redeem a multiple of 100 points", "points")
        c.me.spendPoints(n)
        val coupon = addCoupon(c.me, n / 100 * 10_000L, 0, 30, "Redeemed $n points")
        return mapOf("code" to coupon.code, "discountMinor" to coupon.fixedMinor.toString(), "expiresAt" to iso(coupon.expiresAt), "pointsSpent" to n)
    }

    // ---- VIP and family --------------------------------------------------------------------------------------------

    private fun vipOffer(a: Account) = vipStatus(a) + mapOf("enabled" to true,
        "tiers" to vipPrices.map { (m, p) -> mapOf("months" to m, "priceMinor" to p.toString()) })

    private fun vipPrice(c: Call): Pair<Int, Long> {
        val months = c.needInt("months")
        return months to (vipPrices[months] ?: fail(422, "VALIDATION_ERROR", "No VIP offer for $months months", "months"))
    }

    private fun extendVip(a: Account, months: Int) { a.ownVipUntil = maxOf(s.now(), a.ownVipUntil) + months * 30 * DAY_MS }

    private fun buyVip(c: Call): Any {
        val (months, price) = vipPrice(c)
        debitWallet(c.me, price, "VIP", "VIP $months months")
        extendVip(c.me, months)
        return vipStatus(c.me)
    }

    private fun gift(c: Call): Any {
        val to = s.accountByName(c.need("displayName")) ?: fail(404, "USER_NOT_FOUND", "No member has this name", "displayName")
        if (to == c.me) fail(422, "VALIDATION_ERROR", "A gift goes to someone else", "displayName")
        val (months, price) = vipPrice(c)
        debitWallet(c.me, price, "VIP_GIFT", "VIP gift to ${to.displayName}")
        extendVip(to, months)
        notify(to, "VIP_GIFT", "VIP gift", "${c.me.displayName} gave you $months months of VIP.", "profile")
        return mapOf("recipient" to to.displayName, "months" to months, "expiresAt" to iso(to.ownVipUntil))
    }

    private fun familyDto(host: Account): Any {
        val members = family.filter { it.host == host }
        val used = members.count { it.status == "ACTIVE" }
        val held = members.count { it.status == "INVITED" }
        return mapOf("max" to 3, "used" to used, "remaining" to 3 - used - held, "heldSeats" to held, "members" to members.map {
            mapOf("id" to it.id, "name" to it.guest.displayName, "status" to it.status, "invitedAt" to iso(it.invitedAt), "acceptedAt" to it.acceptedAt?.let(::iso))
        })
    }

    private fun invite(c: Call): Any {
        if (c.me.ownVipUntil <= s.now()) fail(403, "VIP_REQUIRED", "A family needs your own VIP")
        val guest = s.accountByName(c.need("displayName")) ?: fail(404, "USER_NOT_FOUND", "No member has this name", "displayName")
        if (guest == c.me) fail(422, "VALIDATION_ERROR", "You are already in your family", "displayName")
        if (family.any { it.host == c.me && it.guest == guest }) fail(409, "ALREADY_INVITED", "Already invited", "displayName")
        if (family.count { it.host == c.me } >= 3) fail(409, "FAMILY_FULL", "All family seats are taken")
        val m = FamilyMember(s.newId("f"), c.me, guest, s.now()).also { family += it }
        notify(guest, "FAMILY_INVITE", "Family invitation", "${c.me.displayName} invited you to their VIP family.", "profile")
        return mapOf("id" to m.id, "status" to m.status)
    }

    private fun accept(c: Call): Any {
        val m = family.firstOrNull { it.id == c.param("id") && it.guest == c.me && it.status == "INVITED" }
            ?: fail(404, "NOT_FOUND", "No such invitation")
        if (m.host.ownVipUntil <= s.now()) fail(409, "INVITATION_EXPIRED", "The inviter is no longer VIP")
        m.status = "ACTIVE"
        m.acceptedAt = s.now()
        c.me.familyHost = m.host
        return mapOf("expiresAt" to iso(m.host.ownVipUntil))
    }

    private fun removeMember(c: Call): Any {
        val m = family.firstOrNull { it.id == c.param("id") && (it.host == c.me || it.guest == c.me) } ?: fail(404, "NOT_FOUND", "No such member")
        family.remove(m)
        if (m.guest.familyHost == m.host) m.guest.familyHost = null
        return mapOf("removed" to true)
    }

    // ---- trial, referral, tickets, leaderboard ---------------------------------------------------------------------

    private fun trial(a: Account?, deviceId: String?): Any {
        val claimed = a?.id in trialAccounts || (deviceId != null && deviceId in trialDevices)
        return mapOf("available" to true, "dataGb" to trialPlan.trafficGb, "days" to trialPlan.days, "claimed" to claimed,
            "eligible" to !claimed, "reason" to if (claimed) "The trial was already claimed on this account or device" else null)
    }

    private fun claimTrial(c: Call): Any {
        val device = c.text("deviceId")
        if (c.me.id in trialAccounts || (device != null && device in trialDevices)) fail(409, "TRIAL_CLAIMED", "The free trial was already claimed")
        trialAccounts += c.me.id
        device?.let { trialDevices += it }
        val v = Service(s.newId("s"), c.me, trialPlan, trial = true).also { services += it }
        activate(v, renewal = false)
        return mapOf("orderId" to v.id, "dataGb" to trialPlan.trafficGb, "days" to trialPlan.days)
    }

    private fun referralClick(code: String): Raw {
        val a = s.accounts.firstOrNull { it.referralCode.equals(code, true) } ?: return Raw(404, "text/plain", "unknown code".toByteArray())
        referralClicks.merge(a.id, 1, Int::plus)
        return Raw(200, "text/plain", "Sign up with code ${a.referralCode}".toByteArray())
    }

    private fun referral(a: Account, c: Call): Any {
        val invited = s.accounts.filter { it.referredBy == a }
        return mapOf("code" to a.referralCode, "shareUrl" to "http://${c.host}/r/${a.referralCode}", "clickCount" to (referralClicks[a.id] ?: 0),
            "signupCount" to invited.size, "convertedCount" to invited.count { it.purchases > 0 }, "isActive" to true,
            "referrals" to invited.map { mapOf("id" to it.id, "status" to if (it.purchases > 0) "CONVERTED" else "SIGNED_UP",
                "displayName" to it.displayName, "joinedAt" to iso(it.memberSince), "rewardedAt" to referralRewardedAt[it.id]?.let(::iso)) })
    }

    private fun page(items: List<Any>) = mapOf("items" to items, "hasMore" to false)

    private fun myTicket(c: Call) = tickets.firstOrNull { it.id == c.param("id") && it.owner == c.me } ?: fail(404, "NOT_FOUND", "No such ticket")

    private fun ticketDto(t: Ticket) = mapOf("id" to t.id, "ticketNumber" to t.number, "subject" to t.subject, "status" to t.status,
        "createdAt" to iso(t.createdAt), "lastMessageAt" to t.messages.lastOrNull()?.get("createdAt"), "messages" to t.messages)

    private fun addMessage(t: Ticket, body: String): Map<String, Any?> {
        if (body.isBlank() || body.length > 4000) fail(422, "VALIDATION_ERROR", "Write a message (at most 4000 characters)", "message")
        return mapOf("id" to s.newId("tm"), "body" to body.trim(), "fromStaff" to false, "createdAt" to iso(s.now())).also { t.messages += it }
    }

    private fun openTicket(c: Call): Any {
        val subject = c.need("subject")
        if (subject.length !in 3..120) fail(422, "VALIDATION_ERROR", "The subject has 3-120 characters", "subject")
        val t = Ticket(s.newId("t"), "T-${tickets.size + 1001}", c.me, subject, s.now())
        addMessage(t, c.need("message"))
        tickets += t
        return ticketDto(t)
    }

    private fun replyTicket(c: Call, t: Ticket): Any {
        if (t.status in setOf("CLOSED", "RESOLVED")) fail(409, "TICKET_CLOSED", "This ticket is closed")
        val m = addMessage(t, c.text("message") ?: c.text("body") ?: "")
        t.status = "PENDING_STAFF"
        return mapOf("id" to m["id"], "createdAt" to m["createdAt"])
    }

    private fun leaderboard(): Any {
        fun top(value: (Account) -> Int) = s.accounts.filter { value(it) > 0 }.sortedByDescending(value).take(10).mapIndexed { i, a ->
            val tier = Ranks.ladder[Ranks.tierOf(a.spentMinor)]
            mapOf("position" to i + 1, "name" to a.displayName, "avatarKey" to a.avatarKey, "rank" to Ranks.tierOf(a.spentMinor),
                "rankKey" to tier.key, "rankLabel" to tier.label, "rankColor" to tier.color, "isVip" to a.isVip(s.now()), "value" to value(a))
        }
        return mapOf("totalUsers" to s.accounts.size, "topBuyers" to top { it.purchases }, "topPoints" to top { it.pointsEarned },
            "topReferrers" to top { a -> s.accounts.count { it.referredBy == a && it.purchases > 0 } })
    }
}
