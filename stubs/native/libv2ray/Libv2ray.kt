// Stand-in for libv2ray.Libv2ray of the native Xray core library (AndroidLibXrayLite, a gomobile AAR on no
// registry): version, core environment, controller factory and the outbound delay test. Only the members the app
// calls. The delay is the time of a TCP connect to the address and port of the config's `proxy` outbound.
package libv2ray

import java.net.InetSocketAddress
import java.net.Socket
import org.json.JSONObject

object Libv2ray {

    @JvmStatic fun checkVersionX(): String = "Lib v2ray stand-in, Xray-core stand-in"

    @JvmStatic fun initCoreEnv(assetPath: String, key: String) {}

    @JvmStatic fun newCoreController(handler: CoreCallbackHandler): CoreController = CoreController(handler)

    /** Milliseconds of a TCP connect to the `proxy` outbound's server; -1 when it fails. [url] is not fetched. */
    @JvmStatic fun measureOutboundDelay(config: String, url: String): Long = runCatching {
        val root = CoreConfig.check(config)
        val (host, port) = CoreConfig.server(CoreConfig.outbound(root, "proxy") ?: error("no proxy outbound"))
        val started = System.nanoTime()
        Socket().use { it.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS) }
        ((System.nanoTime() - started) / 1_000_000).coerceAtLeast(1)
    }.getOrDefault(-1L)

    private const val CONNECT_TIMEOUT_MS = 5_000
}

/** The checks the core makes on a config before it starts it. */
internal object CoreConfig {
    private val OUTBOUNDS = setOf("vmess", "vless", "trojan", "shadowsocks", "socks", "http", "freedom", "blackhole", "dns")
    private val INBOUNDS = setOf("socks", "http", "dokodemo-door")

    /** Parses [config] and fails on what the core would refuse: no outbounds, unknown protocols, bad ports, servers. */
    fun check(config: String): JSONObject {
        val root = JSONObject(config)
        val outbounds = root.getJSONArray("outbounds")
        require(outbounds.length() > 0) { "no outbound" }
        val tags = HashSet<String>()
        for (i in 0 until outbounds.length()) {
            val o = outbounds.getJSONObject(i)
            val protocol = o.getString("protocol")
            require(protocol in OUTBOUNDS) { "unknown outbound protocol: $protocol" }
            require(tags.add(o.optString("tag"))) { "duplicate outbound tag: ${o.optString("tag")}" }
            if (protocol in setOf("vmess", "vless", "trojan", "shadowsocks", "socks", "http")) server(o)
        }
        val inbounds = root.optJSONArray("inbounds")
        for (i in 0 until (inbounds?.length() ?: 0)) {
            val ib = inbounds!!.getJSONObject(i)
            require(ib.getString("protocol") in INBOUNDS) { "unknown inbound protocol: ${ib.getString("protocol")}" }
            require(ib.getInt("port") in 1..65535) { "bad inbound port" }
        }
        val rules = root.optJSONObject("routing")?.optJSONArray("rules")
        for (i in 0 until (rules?.length() ?: 0)) {
            val tag = rules!!.getJSONObject(i).optString("outboundTag")
            require(tag.isEmpty() || tag in tags) { "routing rule names unknown outbound: $tag" }
        }
        return root
    }

    fun outbound(root: JSONObject, tag: String): JSONObject? {
        val outbounds = root.getJSONArray("outbounds")
        return (0 until outbounds.length()).map { outbounds.getJSONObject(it) }.firstOrNull { it.optString("tag") == tag }
    }

    /** The server an outbound dials: settings.vnext[0] (vmess, vless) or settings.servers[0] (the others). */
    fun server(outbound: JSONObject): Pair<String, Int> {
        val settings = outbound.getJSONObject("settings")
        val list = settings.optJSONArray("vnext") ?: settings.getJSONArray("servers")
        val s = list.getJSONObject(0)
        val address = s.getString("address")
        val port = s.getInt("port")
        require(address.isNotBlank() && port in 1..65535) { "bad server address: $address:$port" }
        return address to port
    }

    /** Whether the config asks for per-outbound traffic counters (stats + policy.system). */
    fun outboundStats(root: JSONObject): Boolean {
        val system = root.optJSONObject("policy")?.optJSONObject("system") ?: return false
        return root.has("stats") && system.optBoolean("statsOutboundUplink") && system.optBoolean("statsOutboundDownlink")
    }
}
