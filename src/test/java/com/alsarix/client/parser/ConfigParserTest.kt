/*
 * Checks ConfigParser against hand-built links for vmess (base64 JSON), vless, trojan and both
 * shadowsocks forms. Each parsed profile's fields are gathered into one list, so a single assert
 * covers a whole server. The subscription test feeds the same links twice: once as line-wrapped
 * base64 and once as CRLF-separated text.
 */
package com.alsarix.client.parser

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConfigParserTest {

    /**
     * Uses the standard Base64 alphabet with padding; both the vmess payload and the ss user part
     * are built with it.
     */
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    /**
     * The port is the JSON string "443" and must come out as the Int 443. With net "grpc", the
     * JSON path "svc" is expected back as serviceName.
     */
    private val vmess = "vmess://" + b64(
        """{"v":"2","ps":"VM","add":"1.2.3.4","port":"443","id":"11111111-2222-3333-4444-555555555555","aid":"0",
           "scy":"auto","net":"grpc","type":"none","host":"","path":"svc","tls":"tls","sni":"s.example"}"""
    )
    private val vless = "vless://aaaa-bbbb@vl.example:443?encryption=none&flow=xtls-rprx-vision&security=reality" +
        "&sni=www.example.com&fp=chrome&pbk=PUBKEY&sid=ab12&type=tcp#My%20VL"
    /**
     * The brackets around the IPv6 host must be stripped, "+" must stay a plus rather than become
     * a space, and "%2F" must decode to "/".
     */
    private val trojan = "trojan://pa+ss@[2001:db8::1]:8443?type=ws&host=cdn.example&path=%2Fws#TJ"
    /**
     * Newer shadowsocks form: only "method:password" is base64, and the host and port follow "@"
     * in the clear.
     */
    private val ssNew = "ss://" + b64("aes-256-gcm:secret") + "@5.6.7.8:8388#SS"
    /**
     * Older form: method, password, host and port all sit inside the base64 part, so the parser
     * must decode it before it can find the server.
     */
    private val ssOld = "ss://" + b64("chacha20-ietf-poly1305:pw@9.9.9.9:1234") + "#Old"

    @Test fun eachSchemeParsesItsServerAndKeepsTheLink() {
        val vm = ConfigParser.parseLink(vmess)!!
        assertEquals(listOf("vmess", "VM", "1.2.3.4", 443, "grpc", "svc", "tls", "s.example"),
            listOf(vm.protocol, vm.remark, vm.address, vm.port, vm.network, vm.serviceName, vm.security, vm.sni))
        assertEquals(vmess, vm.rawLink)
        // A freshly parsed profile carries ping -1.
        assertEquals(-1, vm.ping)

        val vl = ConfigParser.parseLink(vless)!!
        // The fragment "My%20VL" is percent-decoded into the remark "My VL".
        assertEquals(listOf("vless", "My VL", "vl.example", 443, "aaaa-bbbb", "xtls-rprx-vision", "reality", "PUBKEY", "ab12"),
            listOf(vl.protocol, vl.remark, vl.address, vl.port, vl.userId, vl.flow, vl.security, vl.publicKey, vl.shortId))

        val tj = ConfigParser.parseLink(trojan)!!
        // IPv6 host, "+" kept in the password, TLS by default, percent-decoded path.
        assertEquals(listOf("trojan", "2001:db8::1", 8443, "pa+ss", "tls", "ws", "cdn.example", "/ws"),
            listOf(tj.protocol, tj.address, tj.port, tj.password, tj.security, tj.network, tj.host, tj.path))

        // Both shadowsocks forms must produce the same field layout, checked in order as address,
        // port, method, password and remark.
        for ((link, expected) in listOf(ssNew to listOf("5.6.7.8", 8388, "aes-256-gcm", "secret", "SS"),
            ssOld to listOf("9.9.9.9", 1234, "chacha20-ietf-poly1305", "pw", "Old"))) {
            val ss = ConfigParser.parseLink(link)!!
            assertEquals("shadowsocks", ss.protocol)
            assertEquals(expected, listOf(ss.address, ss.port, ss.method, ss.password, ss.remark))
        }
        // Every parse gets its own id.
        assertNotEquals(ConfigParser.parseLink(vless)!!.id, vl.id)
    }

    @Test fun unknownSchemesAndLinksWithoutServerAreRejected() {
        assertNull(ConfigParser.parseLink("https://example.com/sub"))
        // A link without a port is rejected, not given a default port.
        assertNull(ConfigParser.parseLink("vless://id@host.example?security=tls#NoPort"))
        // A payload that is not valid base64 yields null instead of throwing.
        assertNull(ConfigParser.parseLink("vmess://not-base64!"))
    }

    @Test fun subscriptionBodyIsBase64OrPlainLinesAndBadLinesAreSkipped() {
        val lines = listOf(vmess, "garbage line", vless, "", trojan, ssNew)
        // chunked(76) wraps the base64 into lines, so the parser has to accept newlines inside the
        // encoded body.
        val base64 = ConfigParser.parseSubscription(b64(lines.joinToString("\n")).chunked(76).joinToString("\n"))
        val plain = ConfigParser.parseSubscription(lines.joinToString("\r\n"))
        for (parsed in listOf(base64, plain)) {
            // "garbage line" and the empty line are dropped, and the remaining links keep their
            // input order.
            assertEquals(listOf("vmess", "vless", "trojan", "shadowsocks"), parsed.map { it.protocol })
        }
        // Index 1 is vless because the garbage line was skipped; rawLink must match exactly, so no
        // trailing "\r" from the CRLF split may remain.
        assertEquals(vless, plain[1].rawLink)
    }
}
