// Stand-in for libv2ray.CoreController of the native Xray core library (AndroidLibXrayLite, a gomobile AAR on no
// registry): one core instance. Only the members the app calls. startLoop checks the JSON config (throws on an
// invalid one) and opens its SOCKS5 inbound; every connection made through it is dialled directly (the stand-in
// speaks no proxy protocol) and its bytes are counted for the default (first) outbound when the config enables
// outbound stats. stopLoop, or the inbound failing on its own, calls the handler's shutdown().
package libv2ray

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

class CoreController internal constructor(private val handler: CoreCallbackHandler) {

    @Volatile var isRunning: Boolean = false
        private set

    private var inbound: ServerSocket? = null
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()
    private val traffic = ConcurrentHashMap<String, AtomicLong>()
    @Volatile private var countTraffic = false
    @Volatile private var defaultTag = ""

    @Synchronized fun startLoop(config: String, tunFd: Int) {
        if (isRunning) return
        val root = CoreConfig.check(config)
        countTraffic = CoreConfig.outboundStats(root)
        defaultTag = root.getJSONArray("outbounds").getJSONObject(0).optString("tag")
        traffic.clear()
        val inbounds = root.optJSONArray("inbounds")
        val socks = (0 until (inbounds?.length() ?: 0)).map { inbounds!!.getJSONObject(it) }
            .firstOrNull { it.getString("protocol") == "socks" }
        if (socks != null) {
            val listen = ServerSocket()
            listen.reuseAddress = true
            try {
                listen.bind(InetSocketAddress(socks.optString("listen", "127.0.0.1"), socks.getInt("port")))
            } catch (e: IOException) {
                listen.close()
                throw IOException("failed to listen on ${socks.optString("listen")}:${socks.getInt("port")}", e)
            }
            inbound = listen
            thread(isDaemon = true, name = "core-inbound") { accept(listen) }
        }
        isRunning = true
        handler.startup()
    }

    fun stopLoop() {
        synchronized(this) {
            if (!isRunning) return
            close()
        }
        handler.shutdown()
    }

    /** Bytes through outbound [tag] in direction [direct] ("uplink"/"downlink") since the last call. */
    fun queryStats(tag: String, direct: String): Long = traffic["$tag>>>$direct"]?.getAndSet(0L) ?: 0L

    private fun close() {
        isRunning = false
        inbound?.let { runCatching { it.close() } }
        inbound = null
        sockets.forEach { runCatching { it.close() } }
        sockets.clear()
    }

    private fun accept(listen: ServerSocket) {
        while (true) {
            val client = try { listen.accept() } catch (_: IOException) { break }
            sockets += client
            thread(isDaemon = true, name = "core-conn") { serve(client) }
        }
        // The inbound closed without stopLoop: the core went down on its own.
        val crashed = synchronized(this) { (inbound === listen && isRunning).also { if (it) close() } }
        if (crashed) handler.shutdown()
    }

    /** One SOCKS5 connection (no auth, CONNECT only). */
    private fun serve(client: Socket) {
        var remote: Socket? = null
        try {
            val input = DataInputStream(client.getInputStream())
            val out = client.getOutputStream()
            if (input.readUnsignedByte() != 5) return
            input.readFully(ByteArray(input.readUnsignedByte()))
            out.write(byteArrayOf(5, 0))
            input.readUnsignedByte()
            val command = input.readUnsignedByte()
            input.readUnsignedByte()
            val host = when (input.readUnsignedByte()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress
                3 -> String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) }, Charsets.UTF_8)
                4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress
                else -> return
            }
            val port = input.readUnsignedShort()
            if (command != 1) return reply(out, 7)
            remote = try {
                Socket().apply { connect(InetSocketAddress(host, port), DIAL_TIMEOUT_MS) }
            } catch (_: IOException) {
                return reply(out, 5)
            }
            sockets += remote
            reply(out, 0)
            val up = remote
            thread(isDaemon = true, name = "core-uplink") {
                pipe(input, up.getOutputStream(), "uplink")
                runCatching { up.shutdownOutput() }
            }
            pipe(remote.getInputStream(), out, "downlink")
        } catch (_: IOException) {
        } finally {
            runCatching { client.close() }
            remote?.let { runCatching { it.close() }; sockets -= it }
            sockets -= client
        }
    }

    private fun reply(out: OutputStream, code: Int) = out.write(byteArrayOf(5, code.toByte(), 0, 1, 0, 0, 0, 0, 0, 0))

    private fun pipe(from: InputStream, to: OutputStream, direct: String) {
        val buf = ByteArray(16 * 1024)
        try {
            while (true) {
                val n = from.read(buf)
                if (n < 0) break
                to.write(buf, 0, n)
                to.flush()
                if (countTraffic) traffic.getOrPut("$defaultTag>>>$direct") { AtomicLong() }.addAndGet(n.toLong())
            }
        } catch (_: IOException) {
        }
    }

    private companion object {
        const val DIAL_TIMEOUT_MS = 10_000
    }
}
