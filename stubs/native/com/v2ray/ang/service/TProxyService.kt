// Stand-in for com.v2ray.ang.service.TProxyService, the JNI entry of the native hev-socks5-tunnel library (on no
// registry) that bridges the VPN's TUN file descriptor to the core's SOCKS5 inbound. Only the members the app
// calls. It reads and checks the YAML config it is handed; it carries no packets (there is no TUN device under
// Robolectric).
package com.v2ray.ang.service

import java.io.File

object TProxyService {

    @JvmStatic fun TProxyStartService(configPath: String, fd: Int) {
        val values = HashMap<String, String>()
        var section = ""
        File(configPath).readLines().filter { it.isNotBlank() }.forEach { line ->
            val key = line.substringBefore(':').trim()
            val value = line.substringAfter(':', "").trim().trim('\'', '"')
            if (!line.startsWith(" ")) section = key else values["$section.$key"] = value
        }
        require((values["tunnel.mtu"]?.toIntOrNull() ?: 0) > 0) { "tunnel.mtu missing" }
        require(values["socks5.port"]?.toIntOrNull() in 1..65535) { "socks5.port missing" }
        require(!values["socks5.address"].isNullOrBlank()) { "socks5.address missing" }
    }

    @JvmStatic fun TProxyStopService() {}
}
