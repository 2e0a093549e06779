// Stand-in for the app's backend API (AppApi): the community area. Rules and names, rooms (groups and one channel),
// messages with replies, mentions, edits, deletes, reactions, reports and read marks, pinned messages and channel posts,
// members with presence and blocks, staff moderation for staff accounts (BackendStandIn.makeStaff), slow mode, sync
// since a time and unread counts. Room kinds on the wire: GROUP and CHANNEL.
package com.alsarix.client.backend

internal class CommunityArea(private val s: BackendStandIn) {
    class Room(val id: String, val title: String, val description: String, val icon: String, val color: String,
               val kind: String, val vipOnly: Boolean = false, val slowModeSeconds: Int = 0)

    class Member(val account: Account) {
        var name: String? = null
        var accepted = false
        var visible = true
        var lastSeen = 0L
        val blocks = linkedMapOf<Account, Long>()
        val lastRead = mutableMapOf<String, Long>()
        val lastSent = mutableMapOf<String, Long>()
        var blockedUntil = 0L
        var blockReason: String? = null
    }

    class Msg(val id: String, val room: Room, val author: Account, var body: String, val createdAt: Long, val replyTo: Msg?) {
        var updatedAt = createdAt
        var editedAt: Long? = null
        var deleted = false
        var pinned = false
        val reactions = linkedMapOf<String, MutableSet<Account>>()
        val reports = mutableSetOf<Account>()
    }

    class Mention(val id: String, val to: Account, val kind: String, val msg: Msg) { var read = false }

    private val rules = listOf("Be respectful.", "No advertising or spam.", "No sharing of personal data.", "Staff decisions are final.")
    private val palette = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")
    private val rooms = listOf(
        Room("general", "General", "Talk about anything", "forum", "#3B82F6", "GROUP"),
        Room("help", "Help", "Ask other members", "help", "#10B981", "GROUP", slowModeSeconds = 30),
        Room("vip", "VIP lounge", "For VIP members", "star", "#F59E0B", "GROUP", vipOnly = true),
        Room("news", "News", "Announcements from the staff", "campaign", "#EF4444", "CHANNEL"),
    )
    private val members = mutableMapOf<String, Member>()
    private val messages = mutableListOf<Msg>()
    private val removed = mutableListOf<Triple<String, String, Long>>()
    private val mentions = mutableListOf<Mention>()
    private val editWindowMinutes = 15

    private fun member(a: Account) = members.getOrPut(a.id) { Member(a) }.also { it.lastSeen = s.now() }
    private fun joined(c: Call) = member(c.me).takeIf { it.accepted } ?: fail(403, "RULES_NOT_ACCEPTED", "Accept the community rules first")
    private fun canModerate(a: Account) = a.staffRole?.lowercase() in setOf("creator", "admin", "moderator")
    private fun staff(c: Call) = joined(c).also { if (!canModerate(c.me)) fail(403, "FORBIDDEN", "Staff only") }
    private fun postingBlocked(m: Member) = m.blockedUntil > s.now()
    private fun locked(r: Room, a: Account) = r.vipOnly && !a.isVip(s.now()) && !canModerate(a)
    private fun room(c: Call) = rooms.firstOrNull { it.id == c.param("roomId") }?.also {
        if (locked(it, c.me)) fail(403, "VIP_ONLY", "This room is for VIP members")
    } ?: fail(404, "NOT_FOUND", "No such room")
    private fun msg(c: Call) = messages.firstOrNull { it.id == c.param("id") }?.also { room(c, it.room) } ?: fail(404, "NOT_FOUND", "No such message")
    private fun room(c: Call, r: Room) { if (locked(r, c.me)) fail(403, "VIP_ONLY", "This room is for VIP members") }
    private fun byName(name: String) = members.values.firstOrNull { it.name.equals(name, true) } ?: fail(404, "NOT_FOUND", "No such member")
    /** What [viewer] sees: messages of members they block are left out. */
    private fun visible(viewer: Member, r: Room) = messages.filter { it.room == r && it.author !in viewer.blocks }

    fun routes() {
        s.route("GET", "app/community/state") { c -> state(member(c.me), c) }
        s.route("POST", "app/community/join") { c -> join(c) }
        s.route("GET", "app/community/reactions") { mapOf("reactions" to palette) }
        s.route("GET", "app/community/online") { c -> online(joined(c), c) }
        s.route("GET", "app/community/rooms") { c -> joined(c).let { m -> rooms.map { roomDto(it, m) } } }
        s.route("GET", "app/community/unread") { c -> joined(c).let { m ->
            mapOf("messages" to rooms.filter { !locked(it, c.me) }.sumOf { unread(it, m) }, "mentions" to mentions.count { it.to == c.me && !it.read })
        } }
        s.route("GET", "app/community/mentions") { c -> joined(c); mentions.filter { it.to == c.me }.reversed().map { mentionDto(it) } }
        s.route("GET", "app/community/members/{name}") { c -> memberDto(byName(c.param("name")), joined(c), c) }
        s.route("POST", "app/community/members/{name}/block") { c -> block(c, true) }
        s.route("DELETE", "app/community/members/{name}/block") { c -> block(c, false) }
        s.route("GET", "app/community/me/blocks") { c -> joined(c).blocks.map { (a, at) ->
            mapOf("name" to members[a.id]?.name, "avatarKey" to a.avatarKey, "avatarUrl" to avatarUrl(a, c), "createdAt" to iso(at))
        } }
        s.route("POST", "app/community/me/presence") { c -> joined(c).visible = c.bool("visible") ?: true; mapOf("visible" to joined(c).visible) }
        s.route("GET", "app/community/rooms/{roomId}/messages") { c -> page(c) }
        s.route("GET", "app/community/rooms/{roomId}/pinned") { c ->
            val m = joined(c)
            mapOf("message" to visible(m, room(c)).filter { it.pinned && !it.deleted }.maxByOrNull { it.updatedAt }?.let { dto(it, m, c) })
        }
        s.route("GET", "app/community/rooms/{roomId}/posts") { c -> joined(c).let { m ->
            visible(m, room(c)).filter { !it.deleted }.reversed().map {
                mapOf("id" to it.id, "body" to it.body, "isPinned" to it.pinned, "audience" to "ALL", "createdAt" to iso(it.createdAt))
            }
        } }
        s.route("GET", "app/community/rooms/{roomId}/sync") { c -> sync(c) }
        s.route("POST", "app/community/rooms/{roomId}/messages") { c -> send(c) }
        s.route("POST", "app/community/rooms/{roomId}/read") { c ->
            val r = room(c)
            joined(c).lastRead[r.id] = s.now()
            mentions.filter { it.to == c.me && it.msg.room == r }.forEach { it.read = true }
            OK
        }
        s.route("PATCH", "app/community/messages/{id}") { c -> edit(c) }
        s.route("DELETE", "app/community/messages/{id}") { c ->
            joined(c)
            val m = msg(c)
            if (m.author != c.me && !canModerate(c.me)) fail(403, "FORBIDDEN", "Only your own messages can be deleted")
            messages.remove(m)
            removed += Triple(m.room.id, m.id, s.now())
            OK
        }
        s.route("POST", "app/community/messages/{id}/react") { c -> react(c) }
        s.route("POST", "app/community/messages/{id}/report") { c ->
            val me = joined(c)
            val m = msg(c)
            if (m.author == c.me) fail(422, "VALIDATION_ERROR", "You cannot report your own message")
            m.reports += me.account
            OK
        }
        s.route("POST", "app/community/staff/members/{name}/block") { c ->
            staff(c)
            val target = byName(c.param("name"))
            val hours = c.needInt("hours")
            if (hours !in 1..720) fail(422, "VALIDATION_ERROR", "Block for 1 to 720 hours", "hours")
            target.blockedUntil = s.now() + hours * 3_600_000L
            target.blockReason = c.text("reason")
            mapOf("blockedUntil" to iso(target.blockedUntil))
        }
        s.route("DELETE", "app/community/staff/messages/{id}") { c -> staff(c); msg(c).run { deleted = true; updatedAt = s.now() }; OK }
        s.route("POST", "app/community/staff/messages/{id}/restore") { c -> staff(c); msg(c).run { deleted = false; updatedAt = s.now() }; OK }
        s.route("POST", "app/community/staff/messages/{id}/pin") { c ->
            staff(c)
            val m = msg(c)
            val pin = c.bool("pinned") ?: true
            // One pinned message per room.
            if (pin) messages.filter { it.room == m.room && it.pinned }.forEach { it.pinned = false; it.updatedAt = s.now() }
            m.pinned = pin
            m.updatedAt = s.now()
            OK
        }
    }

    private fun state(m: Member, c: Call) = mapOf(
        "needsName" to (m.name == null), "name" to m.name, "accepted" to m.accepted, "rules" to rules,
        "chatEnabled" to true, "blocked" to postingBlocked(m), "blockReason" to m.blockReason.takeIf { postingBlocked(m) },
        "blockedUntil" to m.blockedUntil.takeIf { postingBlocked(m) }?.let(::iso), "postingBlocked" to postingBlocked(m),
        "editWindowMinutes" to editWindowMinutes, "isVip" to c.me.isVip(s.now()), "staffRole" to c.me.staffRole,
        "canModerate" to canModerate(c.me), "rankTiers" to Ranks.tiers(),
    )

    private fun join(c: Call): Any {
        val m = member(c.me)
        val name = c.text("name")
        if (name != null && name != m.name) {
            if (!Regex("[\\p{L}\\p{N}_ .-]{3,24}").matches(name)) fail(422, "VALIDATION_ERROR", "A name has 3-24 letters or digits", "name")
            if (members.values.any { it !== m && it.name.equals(name, true) }) fail(409, "NAME_TAKEN", "This name is taken", "name")
            m.name = name
        }
        if (m.name == null) fail(422, "VALIDATION_ERROR", "Choose a name", "name")
        m.accepted = true
        return state(m, c)
    }

    private fun unread(r: Room, m: Member) = visible(m, r).count { it.author != m.account && !it.deleted && it.createdAt > (m.lastRead[r.id] ?: 0) }

    private fun roomDto(r: Room, m: Member): Map<String, Any?> {
        val lock = locked(r, m.account)
        val last = if (lock) null else visible(m, r).lastOrNull { !it.deleted }
        val canWrite = !lock && !postingBlocked(m) && (r.kind == "GROUP" || canModerate(m.account))
        return mapOf("id" to r.id, "key" to r.id, "title" to r.title, "description" to r.description, "icon" to r.icon,
            "color" to r.color, "kind" to r.kind, "vipOnly" to r.vipOnly, "locked" to lock, "isLocked" to lock, "canWrite" to canWrite,
            "slowModeSeconds" to r.slowModeSeconds, "unread" to if (lock) 0 else unread(r, m),
            "lastReadAt" to m.lastRead[r.id]?.let(::iso),
            "lastMessage" to last?.let { mapOf("author" to members[it.author.id]?.name, "body" to it.body, "createdAt" to iso(it.createdAt)) })
    }

    private fun avatarUrl(a: Account, c: Call) = a.avatarUpload?.let { "http://${c.host}/uploads/avatar/${a.id}?v=${a.avatarVersion}" }

    private fun dto(m: Msg, viewer: Member, c: Call): Map<String, Any?> {
        val mine = m.author == viewer.account
        val mod = canModerate(viewer.account)
        return mapOf(
            "id" to m.id, "body" to if (m.deleted && !mod) "" else m.body, "author" to members[m.author.id]?.name,
            "authorAvatar" to m.author.avatarKey, "authorAvatarUrl" to avatarUrl(m.author, c), "authorRank" to Ranks.tierOf(m.author.spentMinor),
            "authorVip" to m.author.isVip(s.now()), "authorStaff" to (m.author.staffRole != null), "authorStaffRole" to m.author.staffRole,
            "authorFrame" to m.author.worn["FRAME"], "authorSkin" to m.author.worn["SKIN"], "isMine" to mine,
            "createdAt" to iso(m.createdAt), "editedAt" to m.editedAt?.let(::iso), "pinned" to m.pinned, "deleted" to m.deleted,
            "canEdit" to (mine && !m.deleted && s.now() - m.createdAt < editWindowMinutes * 60_000L), "canDelete" to (mine || mod),
            "reactions" to m.reactions.filter { it.value.isNotEmpty() }.map { (e, who) -> mapOf("emoji" to e, "count" to who.size, "mine" to (viewer.account in who)) },
            "replyTo" to m.replyTo?.let { mapOf("id" to it.id, "author" to members[it.author.id]?.name, "body" to it.body.takeIf { _ -> !it.deleted && it in messages }, "deleted" to (it.deleted || it !in messages)) },
            "reported" to (viewer.account in m.reports),
        )
    }

    private fun page(c: Call): Any {
        val m = joined(c)
        val all = visible(m, room(c))
        val end = c.query["before"]?.let { id -> all.indexOfFirst { it.id == id }.takeIf { it >= 0 } } ?: all.size
        val limit = (c.query["limit"]?.toIntOrNull() ?: 30).coerceIn(1, 100)
        val from = (end - limit).coerceAtLeast(0)
        return mapOf("messages" to all.subList(from, end).map { dto(it, m, c) }, "hasMore" to (from > 0), "serverTime" to iso(s.now()))
    }

    /** What changed in the room since [since] (a server time). */
    private fun sync(c: Call): Any {
        val m = joined(c)
        val r = room(c)
        val since = parseIso(c.query["since"])
        val changed = visible(m, r).filter { since == null || it.updatedAt >= since }
        return mapOf("messages" to changed.map { dto(it, m, c) },
            "removedIds" to removed.filter { it.first == r.id && (since == null || it.third >= since) }.map { it.second },
            "serverTime" to iso(s.now()), "postingBlocked" to postingBlocked(m))
    }

    private fun checkBody(body: String?): String {
        val text = body?.trim().orEmpty()
        if (text.isEmpty() || text.length > 1000) fail(422, "VALIDATION_ERROR", "A message has 1-1000 characters", "body")
        return text
    }

    private fun send(c: Call): Any {
        val m = joined(c)
        val r = room(c)
        val body = checkBody(c.str("body"))
        if (postingBlocked(m)) fail(403, "COMMUNITY_BLOCKED", "You are blocked from posting until ${iso(m.blockedUntil)}")
        if (r.kind == "CHANNEL" && !canModerate(c.me)) fail(403, "FORBIDDEN", "Only staff post in a channel")
        val wait = (m.lastSent[r.id] ?: 0) + r.slowModeSeconds * 1000L - s.now()
        if (wait > 0 && !canModerate(c.me)) fail(429, "SLOW_MODE", "Slow mode: wait ${(wait + 999) / 1000} s")
        val reply = c.text("replyToId")?.let { id -> messages.firstOrNull { it.id == id && it.room == r } ?: fail(404, "NOT_FOUND", "The replied message is gone", "replyToId") }
        val msg = Msg(s.newId("m"), r, c.me, body, s.now(), reply).also { messages += it }
        m.lastSent[r.id] = s.now()
        m.lastRead[r.id] = s.now()
        val named = c.json.getAsJsonArray("mentions")?.mapNotNull { e -> members.values.firstOrNull { it.name.equals(e.asString.removePrefix("@"), true) } }.orEmpty()
        (named.map { it.account to "MENTION" } + listOfNotNull(reply?.author?.let { it to "REPLY" }))
            .distinctBy { it.first }.filter { it.first != c.me }
            .forEach { (to, kind) -> mentions += Mention(s.newId("me"), to, kind, msg) }
        return dto(msg, m, c)
    }

    private fun edit(c: Call): Any {
        val me = joined(c)
        val m = msg(c)
        if (m.author != c.me || m.deleted) fail(403, "FORBIDDEN", "Only your own messages can be edited")
        if (s.now() - m.createdAt >= editWindowMinutes * 60_000L) fail(403, "EDIT_WINDOW_CLOSED", "The edit window has closed")
        m.body = checkBody(c.str("body"))
        m.editedAt = s.now()
        m.updatedAt = s.now()
        return dto(m, me, c)
    }

    private fun react(c: Call): Any {
        val me = joined(c)
        val m = msg(c)
        val emoji = c.text("emoji") ?: fail(422, "VALIDATION_ERROR", "Pick a reaction", "emoji")
        if (emoji !in palette) fail(422, "VALIDATION_ERROR", "Unknown reaction", "emoji")
        val who = m.reactions.getOrPut(emoji) { mutableSetOf() }
        if (!who.remove(c.me)) who += c.me
        m.updatedAt = s.now()
        return mapOf("messageId" to m.id, "reactions" to dto(m, me, c)["reactions"])
    }

    private fun block(c: Call, on: Boolean): Any {
        val me = joined(c)
        val target = byName(c.param("name"))
        if (target === me) fail(422, "VALIDATION_ERROR", "You cannot block yourself")
        if (on) me.blocks.putIfAbsent(target.account, s.now()) else me.blocks.remove(target.account)
        return mapOf("blocked" to on)
    }

    private fun online(m: Member, c: Call): Any {
        val live = members.values.filter { it.accepted && it.visible && s.now() - it.lastSeen < 5 * 60_000 && it.account !in m.blocks }
        return mapOf("visible" to m.visible, "count" to live.size, "members" to live.map {
            mapOf("name" to it.name, "avatarKey" to it.account.avatarKey, "avatarUrl" to avatarUrl(it.account, c), "rank" to Ranks.tierOf(it.account.spentMinor))
        })
    }

    private fun memberDto(t: Member, viewer: Member, c: Call): Any {
        val a = t.account
        val tier = Ranks.ladder[Ranks.tierOf(a.spentMinor)]
        return mapOf("name" to t.name, "avatarKey" to a.avatarKey, "avatarUrl" to avatarUrl(a, c), "bio" to a.bio,
            "rank" to Ranks.tierOf(a.spentMinor), "rankKey" to tier.key, "rankLabel" to tier.label, "rankColor" to tier.color,
            "memberSince" to iso(a.memberSince), "messageCount" to messages.count { it.author == a }, "achievements" to emptyList<Any>(),
            "isVip" to a.isVip(s.now()), "isStaff" to (a.staffRole != null), "staffRole" to a.staffRole, "isMe" to (t === viewer),
            "frame" to a.worn["FRAME"], "skin" to a.worn["SKIN"])
    }

    private fun mentionDto(m: Mention) = mapOf("id" to m.id, "kind" to m.kind, "read" to m.read, "createdAt" to iso(m.msg.createdAt),
        "roomId" to m.msg.room.id, "roomTitle" to m.msg.room.title, "messageId" to m.msg.id, "author" to members[m.msg.author.id]?.name,
        "body" to m.msg.body)
}
