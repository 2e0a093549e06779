/*
 * Builds Xray JSON with XrayConfigBuilder.build from two ProfileConfig values and inspects it
 * through org.json. The first test pins the defaults: the SOCKS inbound, outbound order, stats
 * policy, the TLS and ws stream, two block rules, the default DNS list and no Iran-specific
 * entries. The second test turns every option the other way and checks routing, DNS, the fragment
 * dialer, the gaming policy and mux. It ends by checking that an XTLS vision flow gets no mux even
 * with booster on.
 */
package com.alsarix.client.parser

import com.alsarix.client.data.model.ConnectionMode
import com.alsarix.client.data.model.ProfileConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class XrayConfigBuilderTest {

    /**
     * A vmess over ws with TLS; its host value is expected to reappear as the TLS serverName.
     */
    private val vmess = ProfileConfig(id = "a", protocol = "vmess", address = "10.0.0.1", port = 443, userId = "uid",
        network = "ws", host = "cdn.example", path = "/ws", security = "tls")
    /**
     * A vless profile with the xtls-rprx-vision flow, used to show that booster leaves mux off.
     */
    private val vision = ProfileConfig(id = "b", protocol = "vless", address = "vl.example", port = 443, userId = "uid",
        flow = "xtls-rprx-vision", security = "reality", publicKey = "PK")

    /**
     * JSONArray is not a Kotlin Iterable, so indexing it into a List lets the tests use map,
     * filter and first.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    private fun JSONObject.rules() = getJSONObject("routing").getJSONArray("rules").objects()
    /**
     * Returns null when no outbound carries the tag, which makes the !! at each call site the
     * failure point.
     */
    private fun JSONObject.outbound(tag: String) = getJSONArray("outbounds").objects().firstOrNull { it.getString("tag") == tag }

    @Test fun defaultsGiveSocksInboundProxyFirstWithStatsAndBlockRules() {
        val c = JSONObject(XrayConfigBuilder.build(vmess))
        val socks = c.getJSONArray("inbounds").objects().first { it.getString("protocol") == "socks" }
        assertEquals(listOf("127.0.0.1", 10808, true),
            listOf(socks.getString("listen"), socks.getInt("port"), socks.getJSONObject("settings").getBoolean("udp")))
        // Order matters: Xray sends traffic that matches no rule to the first outbound, so proxy
        // must come first.
        assertEquals(listOf("proxy", "direct", "block"), c.getJSONArray("outbounds").objects().map { it.getString("tag") })
        assertTrue(c.has("stats"))
        val system = c.getJSONObject("policy").getJSONObject("system")
        assertTrue(system.getBoolean("statsOutboundUplink") && system.getBoolean("statsOutboundDownlink"))
        val proxy = c.outbound("proxy")!!
        val server = proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0)
        assertEquals(listOf("10.0.0.1", 443), listOf(server.getString("address"), server.getInt("port")))
        val stream = proxy.getJSONObject("streamSettings")
        assertEquals("cdn.example", stream.getJSONObject("tlsSettings").getString("serverName"))
        assertEquals("/ws", stream.getJSONObject("wsSettings").getString("path"))
        // blockAds and blockUdp are on by default; UDP blocking drops QUIC only, so DNS still flows.
        val blocks = c.rules().filter { it.getString("outboundTag") == "block" }
        // Exactly two block rules with the defaults: one for UDP and one for ads.
        assertEquals(2, blocks.size)
        // Only UDP port 443 (QUIC) is blocked, so DNS over UDP port 53 is not matched by this
        // rule.
        assertTrue(blocks.any { it.optString("network") == "udp" && it.optString("port") == "443" })
        assertTrue(blocks.any { it.optJSONArray("domain")?.getString(0) == "geosite:category-ads-all" })
        // a.get keeps the raw element type; without iranDirect every server is a plain string.
        assertEquals(listOf("1.1.1.1", "8.8.8.8"), c.getJSONObject("dns").getJSONArray("servers").let { a -> (0 until a.length()).map { a.get(it) } })
        // ":ir" catches both geosite:category-ir and geoip:ir, so neither may appear when
        // iranDirect is off.
        assertFalse(c.toString().contains(":ir"))
    }

    @Test fun optionsShapeRulesDnsOutboundsAndPolicy() {
        val c = JSONObject(XrayConfigBuilder.build(vmess, booster = true, mode = ConnectionMode.GAMING,
            dnsServers = " 9.9.9.9, 149.112.112.112 ,", fragment = true, blockAds = false, blockUdp = false, iranDirect = true))
        assertTrue(c.rules().none { it.getString("outboundTag") == "block" })
        val direct = c.rules().filter { it.getString("outboundTag") == "direct" }.map { it.toString() }
        assertTrue(direct.any { "geosite:category-ir" in it } && direct.any { "geoip:ir" in it })
        val dns = c.getJSONObject("dns").getJSONArray("servers")
        // With iranDirect, entry 0 is an object that resolves category-ir domains, and the user's
        // servers follow at indices 1 and 2.
        assertEquals("geosite:category-ir", dns.getJSONObject(0).getJSONArray("domains").getString(0))
        assertEquals(listOf("9.9.9.9", "149.112.112.112"), listOf(dns.getString(1), dns.getString(2)))
        // Fragment: the proxy dials through a fragmenting freedom outbound.
        val proxy = c.outbound("proxy")!!
        val sockopt = proxy.getJSONObject("streamSettings").getJSONObject("sockopt")
        assertEquals("fragment", sockopt.getString("dialerProxy"))
        assertEquals("freedom", c.outbound("fragment")!!.getString("protocol"))
        assertTrue(sockopt.getBoolean("tcpNoDelay"))
        // GAMING mode sets policy level "8" with connIdle 120.
        assertEquals(120, c.getJSONObject("policy").getJSONObject("levels").getJSONObject("8").getInt("connIdle"))
        // Booster enables mux on the vmess profile, which has no flow.
        assertTrue(proxy.getJSONObject("mux").getBoolean("enabled"))
        // Booster never muxes an XTLS flow.
        assertNull(JSONObject(XrayConfigBuilder.build(vision, booster = true)).outbound("proxy")!!.optJSONObject("mux"))
    }
}
