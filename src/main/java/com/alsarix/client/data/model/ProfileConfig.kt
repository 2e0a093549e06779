package com.alsarix.client.data.model

/**
 * One server config, parsed from a link (vmess, vless, trojan, shadowsocks). Every field has a
 * default so Gson can rebuild it from the stored list.
 */
data class ProfileConfig(
    val id: String = "",
    val remark: String = "",
    val subscriptionId: String? = null,
    /** Last delay in ms; -1 unknown, -2 dead. */
    val ping: Int = -1,
    /** The link this config was parsed from. */
    val rawLink: String = "",
    val protocol: String = "",
    val address: String = "",
    val port: Int = 0,
    /** UUID for vmess / vless. */
    val userId: String = "",
    /** Password for trojan / shadowsocks. */
    val password: String = "",
    /** Shadowsocks cipher. */
    val method: String = "",
    val alterId: Int = 0,
    /** vmess security / vless encryption. */
    val encryption: String = "",
    val flow: String = "",
    /** Transport: tcp, ws, grpc, h2, httpupgrade, xhttp, kcp, quic. */
    val network: String = "tcp",
    val headerType: String = "",
    val host: String = "",
    val path: String = "",
    val serviceName: String = "",
    /** "", tls or reality. */
    val security: String = "",
    val sni: String = "",
    val fingerprint: String = "",
    val alpn: String = "",
    val allowInsecure: Boolean = false,
    val publicKey: String = "",
    val shortId: String = "",
    val spiderX: String = "",
) {
    val displayName: String get() = remark.ifBlank { "$address:$port" }
}
