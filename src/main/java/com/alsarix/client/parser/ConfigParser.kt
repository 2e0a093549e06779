package com.alsarix.client.parser

import android.util.Base64
import com.alsarix.client.data.model.ProfileConfig
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONObject

/**
 * Turns config links (vmess, vless, trojan, shadowsocks) and subscription bodies into
 * [ProfileConfig]s. Every parsed config keeps its link in rawLink, gets a new id and an unknown
 * ping (-1).
 */
object ConfigParser {

    /** Parses one link, up to its line's end; null when its scheme is not handled or it lacks a server address/port. */
    fun parseLink(link: String): ProfileConfig? {
        val trimmed = link.trim().substringBefore('\n').trim()
        val parsed = runCatching {
            when (trimmed.substringBefore("://").lowercase()) {
                "vmess" -> parseVmess(trimmed)
                "vless" -> parseUrl(trimmed, "vless")
                "trojan" -> parseUrl(trimmed, "trojan")
                "ss" -> parseShadowsocks(trimmed)
                else -> null
            }
        }.getOrNull() ?: return null
        if (parsed.address.isBlank() || parsed.port !in 1..65535) return null
        return parsed.copy(id = UUID.randomUUID().toString(), rawLink = trimmed, ping = -1)
    }

    /**
     * Every config in a subscription body: a base64-encoded line list, or the plain list. Lines
     * that don't parse are skipped.
     */
    fun parseSubscription(text: String): List<ProfileConfig> {
        val body = text.trim()
        // Base64 never contains "://", so a body holding it is taken as plain links.
        val lines = if (body.contains("://")) body else decodeBase64(body.filterNot { it.isWhitespace() }) ?: body
        return lines.lineSequence().mapNotNull { parseLink(it) }.toList()
    }

    /** vmess://base64(JSON) in the common "v2" form. */
    private fun parseVmess(link: String): ProfileConfig? {
        val json = JSONObject(decodeBase64(link.substringAfter("://").substringBefore('#')) ?: return null)
        val network = json.optString("net").ifBlank { "tcp" }
        return ProfileConfig(
            remark = json.optString("ps"),
            protocol = "vmess",
            address = json.optString("add"),
            port = json.optString("port").trim().toIntOrNull() ?: 0,
            userId = json.optString("id"),
            alterId = json.optString("aid").trim().toIntOrNull() ?: 0,
            encryption = json.optString("scy").ifBlank { "auto" },
            network = network,
            headerType = json.optString("type").takeUnless { it == "none" }.orEmpty(),
            host = json.optString("host"),
            // gRPC carries its service name in "path".
            path = if (network == "grpc") "" else json.optString("path"),
            serviceName = if (network == "grpc") json.optString("path") else "",
            security = json.optString("tls").takeUnless { it == "none" }.orEmpty(),
            sni = json.optString("sni"),
            fingerprint = json.optString("fp"),
            alpn = json.optString("alpn"),
            allowInsecure = json.optString("allowInsecure") in setOf("1", "true"),
        )
    }

    /** vless://uuid@host:port?params#remark and trojan://password@host:port?params#remark. */
    private fun parseUrl(link: String, protocol: String): ProfileConfig {
        val rest = link.substringAfter("://")
        val remark = decode(rest.substringAfter('#', ""))
        val main = rest.substringBefore('#')
        val query = parseQuery(main.substringAfter('?', ""))
        val authority = main.substringBefore('?').substringBefore('/')
        val user = decode(authority.substringBeforeLast('@'))
        val (host, port) = hostPort(authority.substringAfterLast('@'))
        val network = query["type"].orEmpty().ifBlank { "tcp" }
        return ProfileConfig(
            remark = remark,
            protocol = protocol,
            address = host,
            port = port,
            userId = if (protocol == "vless") user else "",
            password = if (protocol == "trojan") user else "",
            encryption = if (protocol == "vless") query["encryption"].orEmpty().ifBlank { "none" } else "",
            flow = query["flow"].orEmpty(),
            network = network,
            headerType = query["headerType"].orEmpty().takeUnless { it == "none" }.orEmpty(),
            host = query["host"].orEmpty(),
            path = query["path"].orEmpty(),
            serviceName = query["serviceName"].orEmpty(),
            // Trojan is TLS unless the link says otherwise.
            security = (query["security"] ?: if (protocol == "trojan") "tls" else "").takeUnless { it == "none" }.orEmpty(),
            sni = query["sni"] ?: query["peer"].orEmpty(),
            fingerprint = query["fp"].orEmpty(),
            alpn = query["alpn"].orEmpty(),
            allowInsecure = (query["allowInsecure"] ?: query["insecure"]) in setOf("1", "true"),
            publicKey = query["pbk"].orEmpty(),
            shortId = query["sid"].orEmpty(),
            spiderX = query["spx"].orEmpty(),
        )
    }

    /**
     * ss://base64(method:password)@host:port#remark (SIP002, the user part may also be plain) and
     * the older ss://base64(method:password@host:port)#remark.
     */
    private fun parseShadowsocks(link: String): ProfileConfig? {
        val rest = link.substringAfter("://")
        val remark = decode(rest.substringAfter('#', ""))
        var main = rest.substringBefore('#').substringBefore('?').removeSuffix("/")
        if ('@' !in main) main = decodeBase64(main) ?: return null
        val userPart = main.substringBeforeLast('@')
        val user = if (':' in userPart) decode(userPart) else decodeBase64(userPart) ?: return null
        val (host, port) = hostPort(main.substringAfterLast('@'))
        return ProfileConfig(
            remark = remark,
            protocol = "shadowsocks",
            address = host,
            port = port,
            method = user.substringBefore(':'),
            password = user.substringAfter(':'),
        )
    }

    /** "host:port" or "[v6]:port". */
    private fun hostPort(value: String): Pair<String, Int> {
        val host = if (value.startsWith("[")) value.substringAfter('[').substringBefore(']') else value.substringBeforeLast(':')
        return host to (value.substringAfterLast(':').toIntOrNull() ?: 0)
    }

    private fun parseQuery(query: String): Map<String, String> =
        query.split('&').filter { '=' in it }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }

    /** Percent-decoding that keeps "+" (passwords and ids use it literally). */
    private fun decode(value: String): String =
        runCatching { URLDecoder.decode(value.replace("+", "%2B"), "UTF-8") }.getOrDefault(value)

    /** Standard or URL-safe base64, padding optional; null when [value] is not base64 text. */
    private fun decodeBase64(value: String): String? = runCatching {
        val normal = value.trim().replace('-', '+').replace('_', '/')
        String(Base64.decode(normal.padEnd((normal.length + 3) / 4 * 4, '='), Base64.DEFAULT), Charsets.UTF_8)
    }.getOrNull()?.takeIf { it.isNotBlank() }
}
