// Stand-in for the app's backend API (AppApi, base URL https://api.example): the core. Routing, the ApiEnvelope wire
// format, accounts, sign-up/in with 2FA, bearer tokens and their refresh, and the test-only controls. The areas
// (AccountArea, CommunityArea, GamesArea) register their own endpoints. Everything is kept in memory and computed from
// the requests; nothing reaches outside this machine.
package com.alsarix.client.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** A refused request: HTTP [status], error [code], message and field errors, as ApiClient.parseError reads them. */
class ApiFail(val status: Int, val code: String, message: String, val details: Map<String, List<String>> = emptyMap()) :
    RuntimeException(message)

fun fail(status: Int, code: String, message: String, field: String? = null): Nothing =
    throw ApiFail(status, code, message, if (field == null) emptyMap() else mapOf(field to listOf(message)))

fun iso(ms: Long): String = Instant.ofEpochMilli(ms).toString()
fun parseIso(s: String?): Long? = s?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
val OK = mapOf("ok" to true)
const val DAY_MS = 86_400_000L

/** One uploaded multipart part. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** A non-enveloped answer (subscription body, exit-IP JSON, uploaded files). */
class Raw(val status: Int, val contentType: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

/** One request as a handler sees it. */
class Call(val ex: HttpExchange, val params: Map<String, String>, private val body: ByteArray, val account: Account?) {
    val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').decoded() to it.substringAfter('=', "").decoded() }
    val json: JsonObject by lazy {
        if (body.isEmpty()) JsonObject() else runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)) }
            .getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: fail(400, "BAD_REQUEST", "The body is not a JSON object")
    }
    val parts: Map<String, Part> by lazy { multipart(ex.requestHeaders.getFirst("Content-Type").orEmpty(), body) }
    /** host:port the client reached, so links and URLs served point back here. */
    val host: String get() = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
    val remoteIp: String get() = ex.remoteAddress.address.hostAddress
    val me: Account get() = account ?: fail(401, "UNAUTHORIZED", "Sign in first")

    fun param(name: String): String = params.getValue(name)
    fun str(name: String): String? = json.get(name)?.takeIf { !it.isJsonNull }?.asString
    fun text(name: String): String? = str(name)?.trim()?.takeIf { it.isNotEmpty() }
    fun int(name: String): Int? = runCatching { json.get(name)?.takeIf { !it.isJsonNull }?.asInt }.getOrNull()
    fun double(name: String): Double? = runCatching { json.get(name)?.takeIf { !it.isJsonNull }?.asDouble }.getOrNull()
    fun bool(name: String): Boolean? = json.get(name)?.takeIf { !it.isJsonNull }?.asBoolean
    fun need(name: String): String = text(name) ?: fail(422, "VALIDATION_ERROR", "$name is required", name)
    fun needInt(name: String): Int = int(name) ?: fail(422, "VALIDATION_ERROR", "$name is required", name)

    private companion object {
        fun String.decoded(): String = URLDecoder.decode(replace("+", "%2B"), Charsets.UTF_8)

        fun multipart(contentType: String, body: ByteArray): Map<String, Part> {
            val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
                ?: fail(400, "BAD_REQUEST", "Expected multipart/form-data")
            // ISO-8859-1 keeps one char per byte, so file bytes survive the split.
            val raw = String(body, Charsets.ISO_8859_1)
            return raw.split("--$boundary").mapNotNull { chunk ->
                val head = chunk.substringBefore("\r\n\r\n", "")
                if (head.isBlank()) return@mapNotNull null
                val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val headers = head.lines().filter { ':' in it }
                    .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
                val disposition = headers["content-disposition"].orEmpty()
                fun attr(key: String) = Regex("$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val name = attr("name") ?: return@mapNotNull null
                Part(name, attr("filename"), headers["content-type"], content.toByteArray(Charsets.ISO_8859_1))
            }.associateBy { it.name }
        }
    }
}

/** One account; the fields every area reads. Area-specific state lives in the areas, keyed by [id]. */
class Account(val id: String, var email: String?, var phone: String?, var displayName: String, val memberSince: Long) {
    internal var salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
    internal var passwordHash = ""
    var telegramHandle: String? = null
    var bio: String? = null
    var avatarKey: String? = null
    var avatarUpload: Part? = null
    var avatarVersion = 0
    var twoFactorCode: String? = null
    var staffRole: String? = null
    var lastLoginAt: Long? = null
    var lastLoginIp: String? = null
    var walletMinor = 0L
    var spentMinor = 0L
    var toppedUpMinor = 0L
    var purchases = 0
    var points = 0
    var pointsEarned = 0
    var pointsSpent = 0
    var xp = 0
    var ownVipUntil = 0L
    /** The VIP whose family this account joined; its VIP time covers this account too. */
    var familyHost: Account? = null
    var referredBy: Account? = null
    val referralCode = id.takeLast(6).uppercase()
    /** Worn cosmetics by kind (FRAME, SKIN, AVATAR): the wire fields of the item. */
    val worn = mutableMapOf<String, Map<String, Any?>>()

    fun vipUntil(): Long = maxOf(ownVipUntil, familyHost?.ownVipUntil ?: 0L)
    fun isVip(now: Long) = vipUntil() > now
    fun addPoints(n: Int) { points += n; if (n > 0) pointsEarned += n else pointsSpent -= n }
    fun spendPoints(n: Int) {
        if (n > points) fail(402, "INSUFFICIENT_BALANCE", "Not enough points")
        addPoints(-n)
    }
}

/** Rank ladder by the money an account has spent (minor units). */
object Ranks {
    class Tier(val key: String, val label: String, val color: String, val atMinor: Long)
    val ladder = listOf(
        Tier("bronze", "Bronze", "#CD7F32", 0), Tier("silver", "Silver", "#C0C0C0", 2_000_000),
        Tier("gold", "Gold", "#FFD700", 10_000_000), Tier("diamond", "Diamond", "#7DD3FC", 50_000_000),
    )
    fun tierOf(spent: Long) = ladder.indexOfLast { spent >= it.atMinor }
    fun tiers() = ladder.map { mapOf("key" to it.key, "label" to it.label, "color" to it.color) }
    fun dto(spent: Long): Map<String, Any?> {
        val i = tierOf(spent)
        val next = ladder.getOrNull(i + 1)
        return mapOf(
            "tier" to i, "key" to ladder[i].key, "label" to ladder[i].label, "color" to ladder[i].color,
            "ladder" to tiers(), "nextKey" to next?.key, "nextLabel" to next?.label,
            "nextAtMinor" to next?.atMinor?.toString(), "spentMinor" to spent.toString(),
            "remainingMinor" to next?.let { (it.atMinor - spent).toString() },
        )
    }
}

/**
 * The backend stand-in. `start()` binds a free local port; `stop()` ends it. Tests and the start
 * command point the app's API base URL at [baseUrl], its exit-IP URL at [exitIpUrl].
 */
class BackendStandIn {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val auth: Boolean, val raw: Boolean,
                        val handler: (Call) -> Any?)

    private class Session(val account: Account, var accessExpires: Long, val refresh: String)

    private val gson = Gson()
    private val routes = mutableListOf<Route>()
    private val sessions = mutableMapOf<String, Session>()
    private val refreshTokens = mutableMapOf<String, Pair<Account, Long>>()
    private val challenges = mutableMapOf<String, Pair<Account, Long>>()
    private var servers = emptyList<HttpServer>()
    private var pool: ExecutorService? = null
    internal val random = SecureRandom()
    internal val accounts = mutableListOf<Account>()
    private var nextId = 1000

    /** The server's clock; tests may replace it to move time on (e.g. `{ System.currentTimeMillis() + DAY_MS }`). */
    var clock: () -> Long = System::currentTimeMillis
    var accessTokenTtlMs = 15 * 60_000L
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"
    val exitIpUrl get() = "$baseUrl/ip/"

    internal val accountArea = AccountArea(this)
    internal val community = CommunityArea(this)
    internal val games = GamesArea(this)

    init {
        authRoutes()
        accountArea.routes()
        community.routes()
        games.routes()
    }

    fun start() {
        pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        // One local port per country a plan may name, each country's servers on their own; the API's is the first.
        servers = List(accountArea.countries) {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                executor = pool
                createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
                start()
            }
        }
        port = servers[0].address.port
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        pool?.shutdownNow()
        servers = emptyList()
    }

    internal fun port(country: Int) = servers[country].address.port

    internal fun now() = clock()
    internal fun newId(prefix: String) = "$prefix${nextId++}"
    internal fun token(bytes: Int = 24) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    internal fun accountByName(name: String?) = accounts.firstOrNull { it.displayName.equals(name?.trim(), true) }

    // ---- routing ------------------------------------------------------------------------------------------------

    /** An enveloped endpoint under `/api/v1/`; [path] as AppApi writes it, `{x}` for a path parameter. */
    internal fun route(method: String, path: String, auth: Boolean = true, handler: (Call) -> Any?) =
        add(method, "/api/v1/$path", auth, raw = false, handler)

    /** A plain HTTP endpoint (not enveloped): the handler returns a [Raw]. */
    internal fun raw(method: String, path: String, handler: (Call) -> Raw) = add(method, path, false, raw = true, handler)

    private fun add(method: String, path: String, auth: Boolean, raw: Boolean, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex(Regex("\\{\\w+}").split(path).joinToString("([^/]+)") { Regex.escape(it) } + "/?")
        routes += Route(method, regex, names, auth, raw, handler)
    }

    private fun handle(ex: HttpExchange) {
        val (status, reply) = try {
            val path = ex.requestURI.rawPath
            val matches = routes.filter { it.regex.matches(path) }
            val route = matches.firstOrNull { it.method == ex.requestMethod }
                ?: if (matches.isEmpty()) fail(404, "NOT_FOUND", "No such endpoint") else fail(405, "METHOD_NOT_ALLOWED", "Method not allowed")
            val values = route.regex.matchEntire(path)!!.groupValues.drop(1)
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val body = ex.requestBody.readBytes()
            synchronized(this) {
                val account = bearer(ex, required = route.auth)
                val result = route.handler(Call(ex, route.names.zip(values).toMap(), body, account))
                200 to if (route.raw) result else envelope(true, result ?: OK, null, null)
            }
        } catch (e: ApiFail) {
            e.status to envelope(false, null, e.message, mapOf("code" to e.code, "details" to e.details))
        } catch (e: Exception) {
            500 to envelope(false, null, "Stand-in error: $e", mapOf("code" to "SERVER_ERROR"))
        }
        val raw = reply as? Raw ?: Raw(status, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
        raw.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", raw.contentType)
        ex.sendResponseHeaders(raw.status, if (raw.body.isEmpty()) -1 else raw.body.size.toLong())
        ex.responseBody.write(raw.body)
    }

    private fun envelope(success: Boolean, data: Any?, message: String?, error: Any?) =
        mapOf("success" to success, "data" to data, "message" to message, "error" to error)

    // ---- auth ---------------------------------------------------------------------------------------------------

    /** The account of the request's bearer token; a missing, unknown or expired token is a 401 when [required]. */
    private fun bearer(ex: HttpExchange, required: Boolean): Account? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val session = token?.let { sessions[it] }
        if (session != null && session.accessExpires > now()) return session.account
        if (required) fail(401, "UNAUTHORIZED", if (session == null) "Sign in first" else "Session expired")
        return null
    }

    private fun hash(account: Account, password: String): String {
        val spec = PBEKeySpec(password.toCharArray(), account.salt, 10_000, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            .joinToString("") { "%02x".format(it) }
    }

    private fun checkPassword(account: Account, password: String) =
        MessageDigest.isEqual(hash(account, password).toByteArray(), account.passwordHash.toByteArray())

    private fun setPassword(account: Account, password: String, field: String) {
        if (password.length < 8) fail(422, "VALIDATION_ERROR", "The password needs at least 8 characters", field)
        account.passwordHash = hash(account, password)
    }

    private fun session(account: Account, call: Call): Map<String, Any?> {
        val access = token()
        val refresh = token()
        sessions[access] = Session(account, now() + accessTokenTtlMs, refresh)
        refreshTokens[refresh] = account to now() + 30 * DAY_MS
        account.lastLoginAt = now()
        account.lastLoginIp = call.remoteIp
        return mapOf(
            "twoFactorRequired" to false, "accessToken" to access, "refreshToken" to refresh,
            "expiresIn" to accessTokenTtlMs / 1000, "user" to accountArea.accountDto(account, call),
        )
    }

    private fun revoke(refresh: String) {
        refreshTokens.remove(refresh)
        sessions.values.removeIf { it.refresh == refresh }
    }

    private fun authRoutes() {
        route("POST", "app/auth/register", auth = false) { c ->
            val email = c.text("email")?.lowercase()
            val phone = c.text("phone")?.filter { it.isDigit() || it == '+' }
            if (email == null && phone == null) fail(422, "VALIDATION_ERROR", "An email or phone number is required", "email")
            if (email != null && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email))
                fail(422, "VALIDATION_ERROR", "This is not an email address", "email")
            if (phone != null && phone.count { it.isDigit() } < 10) fail(422, "VALIDATION_ERROR", "This is not a phone number", "phone")
            if (c.bool("acceptTerms") == false) fail(422, "VALIDATION_ERROR", "The terms must be accepted", "acceptTerms")
            if (accounts.any { (email != null && it.email == email) || (phone != null && it.phone == phone) })
                fail(409, "ACCOUNT_EXISTS", "An account with this identifier already exists", if (email != null) "email" else "phone")
            val name = c.text("displayName")
            if (name != null && accountByName(name) != null) fail(409, "NAME_TAKEN", "This name is taken", "displayName")
            val referrer = c.text("referralCode")?.let { code ->
                accounts.firstOrNull { it.referralCode.equals(code, true) } ?: fail(422, "VALIDATION_ERROR", "Unknown referral code", "referralCode")
            }
            val id = newId("u")
            val account = Account(id, email, phone, name ?: "user$id", now())
            setPassword(account, c.str("password").orEmpty(), "password")
            account.telegramHandle = c.text("telegramHandle")
            account.referredBy = referrer
            accounts += account
            accountArea.onRegistered(account)
            session(account, c)
        }
        route("POST", "app/auth/login", auth = false) { c ->
            val id = c.need("identifier").lowercase()
            val digits = id.filter { it.isDigit() || it == '+' }
            val account = accounts.firstOrNull { it.email == id || (it.phone != null && it.phone == digits) }
            if (account == null || !checkPassword(account, c.str("password").orEmpty()))
                fail(401, "INVALID_CREDENTIALS", "Wrong identifier or password")
            if (account.twoFactorCode != null) {
                val challenge = token()
                challenges[challenge] = account to now() + 5 * 60_000
                mapOf("twoFactorRequired" to true, "challengeToken" to challenge)
            } else session(account, c)
        }
        route("POST", "app/auth/login/2fa", auth = false) { c ->
            val account = challenges[c.need("challengeToken")]?.takeIf { it.second > now() }?.first
                ?: fail(401, "CHALLENGE_EXPIRED", "The sign-in step expired; sign in again")
            if (c.need("code") != account.twoFactorCode) fail(422, "INVALID_CODE", "Wrong code", "code")
            challenges.values.removeIf { it.first == account }
            session(account, c)
        }
        route("POST", "app/auth/refresh", auth = false) { c ->
            val refresh = c.need("refreshToken")
            val account = refreshTokens[refresh]?.takeIf { it.second > now() }?.first
                ?: fail(401, "INVALID_REFRESH_TOKEN", "Session ended; sign in again")
            // One use only: the pair is rotated.
            revoke(refresh)
            session(account, c)
        }
        route("POST", "app/auth/logout", auth = false) { c ->
            c.text("refreshToken")?.let(::revoke)
            c.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { sessions.remove(it.trim()) }
            OK
        }
        route("POST", "auth/password/change") { c ->
            val me = c.me
            if (!checkPassword(me, c.str("currentPassword").orEmpty()))
                fail(422, "INVALID_PASSWORD", "The current password is wrong", "currentPassword")
            setPassword(me, c.str("newPassword").orEmpty(), "newPassword")
            mapOf("changed" to true)
        }
    }

    // ---- test-only controls (plain methods; no endpoint reaches them) -----------------------------------------------

    fun account(identifier: String): Account = synchronized(this) {
        accounts.first { it.email == identifier.lowercase() || it.phone == identifier || it.displayName == identifier }
    }

    /** Turns 2FA on for the account and returns the code its sign-in must then give. */
    fun enableTwoFactor(identifier: String): String = synchronized(this) {
        (100_000 + random.nextInt(900_000)).toString().also { account(identifier).twoFactorCode = it }
    }

    /** Makes the account community staff ([role]: creator, admin, moderator or support). */
    fun makeStaff(identifier: String, role: String = "moderator") = synchronized(this) { account(identifier).staffRole = role }

    /** Expires the account's access tokens, so its next call gets a 401 and must refresh. */
    fun expireAccessTokens(identifier: String) = synchronized(this) {
        val account = account(identifier)
        sessions.values.filter { it.account == account }.forEach { it.accessExpires = 0 }
    }

    /** Marks a card payment (order or renewal) or a wallet top-up paid, as the store's staff would after the receipt. */
    fun markPaid(paymentOrTopUpId: String) = synchronized(this) { accountArea.markPaid(paymentOrTopUpId) }

    /** Dice, and crash points of rounds opened from now on, to use before random ones (first in, first out). */
    val riggedDice: ArrayDeque<Int> get() = games.riggedDice
    val riggedCrashPoints: ArrayDeque<Double> get() = games.riggedCrashPoints
}
