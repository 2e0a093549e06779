package com.alsarix.client.parser

import com.alsarix.client.core.AppConfig
import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ProfileConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the Xray JSON config the core runs for one server: a SOCKS inbound on
 * LOOPBACK:SOCKS_PORT (with UDP, for hev-socks5-tunnel) and an HTTP one, the outbounds
 * TAG_PROXY (first, so the default route), TAG_DIRECT and TAG_BLOCK, traffic stats for the
 * outbounds, DNS, and routing rules for the options given.
 */
object XrayConfigBuilder {

    private const val LEVEL = 8
    private const val TAG_FRAGMENT = "fragment"

    /**
     * [dnsServers] is comma separated (blank = DNS_PROXY and 8.8.8.8); [blockUdp] drops QUIC
     * (UDP 443) so apps fall back to TCP; [iranDirect] sends Iranian domains and IPs around the
     * proxy; [fragment] splits the TLS hello of the proxy connection; [booster] multiplexes
     * connections over one proxy connection; [mode] tunes buffers and timeouts.
     */
    fun build(
        profile: ProfileConfig,
        booster: Boolean = false,
        mode: ConnectionMode = ConnectionMode.NORMAL,
        dnsServers: String = "",
        fragment: Boolean = false,
        blockAds: Boolean = true,
        blockUdp: Boolean = true,
        iranDirect: Boolean = false,
    ): String {
        val outbounds = JSONArray()
            .put(proxyOutbound(profile, booster, mode, fragment))
            .put(JSONObject().put("tag", AppConfig.TAG_DIRECT).put("protocol", "freedom").put("settings", JSONObject()))
            .put(JSONObject().put("tag", AppConfig.TAG_BLOCK).put("protocol", "blackhole")
                .put("settings", JSONObject().put("response", JSONObject().put("type", "http"))))
        if (fragment) {
            outbounds.put(JSONObject().put("tag", TAG_FRAGMENT).put("protocol", "freedom").put("settings",
                JSONObject().put("fragment", JSONObject()
                    .put("packets", "tlshello").put("length", "100-200").put("interval", "10-20"))))
        }
        return JSONObject()
            .put("log", JSONObject().put("loglevel", "warning"))
            .put("stats", JSONObject())
            .put("policy", policy(mode))
            .put("dns", dns(dnsServers, iranDirect))
            .put("inbounds", JSONArray()
                .put(inbound("socks", AppConfig.SOCKS_PORT, JSONObject().put("auth", "noauth").put("udp", true)))
                .put(inbound("http", AppConfig.HTTP_PORT, JSONObject())))
            .put("outbounds", outbounds)
            .put("routing", routing(blockAds, blockUdp, iranDirect))
            .toString()
    }

    private fun inbound(protocol: String, port: Int, settings: JSONObject) = JSONObject()
        .put("tag", protocol)
        .put("listen", AppConfig.LOOPBACK)
        .put("port", port)
        .put("protocol", protocol)
        .put("settings", settings.put("userLevel", LEVEL))
        // Sniffing recovers the domain of connections that reach the tunnel by IP, for the domain rules.
        .put("sniffing", JSONObject().put("enabled", true).put("destOverride", JSONArray().put("http").put("tls")))

    private fun policy(mode: ConnectionMode): JSONObject {
        val level = JSONObject().put("handshake", 4).put("connIdle", 300).put("uplinkOnly", 1).put("downlinkOnly", 1)
        when (mode) {
            ConnectionMode.NORMAL -> {}
            // Idle game sessions are dropped sooner; small packets are sent at once (sockopt).
            ConnectionMode.GAMING -> level.put("connIdle", 120)
            ConnectionMode.STREAMING -> level.put("bufferSize", 512)
            ConnectionMode.DOWNLOAD -> level.put("bufferSize", 1024).put("connIdle", 600)
        }
        return JSONObject()
            .put("levels", JSONObject().put(LEVEL.toString(), level))
            .put("system", JSONObject().put("statsOutboundUplink", true).put("statsOutboundDownlink", true))
    }

    private fun dns(dnsServers: String, iranDirect: Boolean): JSONObject {
        val servers = JSONArray()
        if (iranDirect) {
            servers.put(JSONObject().put("address", AppConfig.DNS_DIRECT)
                .put("domains", JSONArray().put("geosite:category-ir")).put("skipFallback", true))
        }
        dnsServers.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .ifEmpty { listOf(AppConfig.DNS_PROXY, "8.8.8.8") }
            .forEach { servers.put(it) }
        // The tunnel carries IPv4 only.
        return JSONObject().put("servers", servers).put("queryStrategy", "UseIPv4")
    }

    private fun routing(blockAds: Boolean, blockUdp: Boolean, iranDirect: Boolean): JSONObject {
        val rules = JSONArray()
        fun rule(key: String, values: List<String>, tag: String) =
            rules.put(JSONObject().put("type", "field").put(key, JSONArray(values)).put("outboundTag", tag))
        rule("ip", listOf("geoip:private"), AppConfig.TAG_DIRECT)
        if (blockUdp) {
            rules.put(JSONObject().put("type", "field").put("network", "udp").put("port", "443")
                .put("outboundTag", AppConfig.TAG_BLOCK))
        }
        if (blockAds) rule("domain", listOf("geosite:category-ads-all"), AppConfig.TAG_BLOCK)
        if (iranDirect) {
            rule("domain", listOf("geosite:category-ir", "regexp:.*\\.ir$"), AppConfig.TAG_DIRECT)
            rule("ip", listOf("geoip:ir"), AppConfig.TAG_DIRECT)
        }
        return JSONObject().put("domainStrategy", "IPIfNonMatch").put("rules", rules)
    }

    private fun proxyOutbound(p: ProfileConfig, booster: Boolean, mode: ConnectionMode, fragment: Boolean): JSONObject {
        val settings = when (p.protocol) {
            "vmess", "vless" -> {
                val user = JSONObject().put("id", p.userId).put("level", LEVEL)
                if (p.protocol == "vmess") {
                    user.put("alterId", p.alterId).put("security", p.encryption.ifBlank { "auto" })
                } else {
                    user.put("encryption", p.encryption.ifBlank { "none" })
                    if (p.flow.isNotBlank()) user.put("flow", p.flow)
                }
                JSONObject().put("vnext", JSONArray().put(server(p).put("users", JSONArray().put(user))))
            }
            "trojan" -> JSONObject().put("servers", JSONArray().put(server(p).put("password", p.password)))
            "shadowsocks" -> JSONObject().put("servers", JSONArray()
                .put(server(p).put("method", p.method).put("password", p.password)))
            else -> throw IllegalArgumentException("Unsupported protocol: ${p.protocol}")
        }
        val out = JSONObject()
            .put("tag", AppConfig.TAG_PROXY)
            .put("protocol", p.protocol)
            .put("settings", settings)
            .put("streamSettings", stream(p, booster, mode, fragment))
        // Mux cannot carry XTLS flows.
        if (booster && p.flow.isBlank()) {
            out.put("mux", JSONObject().put("enabled", true).put("concurrency", 8))
        }
        return out
    }

    private fun server(p: ProfileConfig) = JSONObject().put("address", p.address).put("port", p.port).put("level", LEVEL)

    private fun stream(p: ProfileConfig, booster: Boolean, mode: ConnectionMode, fragment: Boolean): JSONObject {
        val network = when (p.network.ifBlank { "tcp" }) {
            "h2" -> "http"
            "splithttp" -> "xhttp"
            else -> p.network.ifBlank { "tcp" }
        }
        val hosts = JSONArray(p.host.split(",").map { it.trim() }.filter { it.isNotEmpty() })
        val s = JSONObject().put("network", network).put("security", p.security.ifBlank { "none" })
        when (network) {
            "tcp" -> if (p.headerType == "http") {
                s.put("tcpSettings", JSONObject().put("header", JSONObject().put("type", "http")
                    .put("request", JSONObject().put("path", JSONArray().put(p.path.ifBlank { "/" }))
                        .put("headers", JSONObject().put("Host", hosts)))))
            }
            "ws" -> s.put("wsSettings", JSONObject().put("path", p.path.ifBlank { "/" }).put("host", p.host))
            "grpc" -> s.put("grpcSettings", JSONObject().put("serviceName", p.serviceName)
                .put("multiMode", p.headerType == "multi"))
            "http" -> s.put("httpSettings", JSONObject().put("path", p.path.ifBlank { "/" }).put("host", hosts))
            "httpupgrade" -> s.put("httpupgradeSettings", JSONObject().put("path", p.path.ifBlank { "/" }).put("host", p.host))
            "xhttp" -> s.put("xhttpSettings", JSONObject().put("path", p.path.ifBlank { "/" }).put("host", p.host))
            "kcp" -> s.put("kcpSettings", JSONObject().put("header", JSONObject().put("type", p.headerType.ifBlank { "none" }))
                .apply { if (p.path.isNotBlank()) put("seed", p.path) })
            "quic" -> s.put("quicSettings", JSONObject().put("security", p.host.ifBlank { "none" }).put("key", p.path)
                .put("header", JSONObject().put("type", p.headerType.ifBlank { "none" })))
        }
        val serverName = p.sni.ifBlank { p.host.substringBefore(',').trim() }.ifBlank { p.address }
        when (p.security) {
            "tls" -> s.put("tlsSettings", JSONObject()
                .put("serverName", serverName)
                .put("allowInsecure", p.allowInsecure)
                .apply {
                    if (p.fingerprint.isNotBlank()) put("fingerprint", p.fingerprint)
                    if (p.alpn.isNotBlank()) put("alpn", JSONArray(p.alpn.split(",").map { it.trim() }))
                })
            "reality" -> s.put("realitySettings", JSONObject()
                .put("serverName", serverName)
                .put("fingerprint", p.fingerprint.ifBlank { "chrome" })
                .put("publicKey", p.publicKey)
                .put("shortId", p.shortId)
                .put("spiderX", p.spiderX))
        }
        val sockopt = JSONObject()
        if (fragment) sockopt.put("dialerProxy", TAG_FRAGMENT)
        if (mode == ConnectionMode.GAMING) sockopt.put("tcpNoDelay", true)
        if (booster) sockopt.put("tcpFastOpen", true)
        if (sockopt.length() > 0) s.put("sockopt", sockopt)
        return s
    }
}
