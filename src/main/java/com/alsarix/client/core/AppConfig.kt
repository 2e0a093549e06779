/*
 * Holds the app's shared constants: notification ids, channel and bot links, tunnel addressing,
 * local proxy ports, DNS servers, outbound tags, intent actions and extras, and presets and limits
 * for history, subscription updates, auto-ping and smart switching.
 */
package com.alsarix.client.core

object AppConfig {

    const val NOTIFICATION_CHANNEL_ID = "xray_vpn_channel"
    const val NOTIFICATION_ID = 1

    const val TELEGRAM_CHANNEL_URL = "https://t.me/sample_channel"
    const val TELEGRAM_BOT_URL = "https://t.me/sample_bot"

    const val TUN2SOCKS = "libtun2socks.so"

    /**
     * Local SOCKS and HTTP inbound ports; the two values must differ.
     */
    const val SOCKS_PORT = 10808
    const val HTTP_PORT = 10809

    const val VPN_MTU = 1500
    const val PRIVATE_VLAN4_CLIENT = "26.26.26.1"
    const val PRIVATE_VLAN4_ROUTER = "26.26.26.2"
    const val PRIVATE_VLAN6_CLIENT = "da26:2626::1"
    const val PRIVATE_VLAN6_ROUTER = "da26:2626::2"
    const val DNS_PROXY = "1.1.1.1"
    const val DNS_DIRECT = "223.5.5.5"

    /**
     * Outbound tags; TAG_PROXY combined with UP_LINK or DOWN_LINK forms the stats queries in
     * XrayCoreManager.queryTraffic.
     */
    const val TAG_PROXY = "proxy"
    const val TAG_DIRECT = "direct"
    const val TAG_BLOCK = "block"

    const val LOOPBACK = "127.0.0.1"

    const val DOWN_LINK = "downlink"

    const val UP_LINK = "uplink"

    const val DELAY_TEST_URL = "https://www.gstatic.com/generate_204"

    const val IP_INFO_URL = "https://ipwho.is/"
    /**
     * Keys for the config JSON and remark extras.
     */
    const val EXTRA_CONFIG = "extra_config_json"
    const val EXTRA_REMARK = "extra_remark"

    const val ACTION_START = "com.alsarix.client.action.START"
    const val ACTION_STOP = "com.alsarix.client.action.STOP"
    const val ACTION_NEXT_SERVER = "com.alsarix.client.action.NEXT_SERVER"

    /**
     * Caps on how many session records and daily totals are kept.
     */
    const val MAX_SESSION_HISTORY = 60
    const val MAX_DAILY_TOTALS = 400

    const val SUB_UPDATE_DEFAULT_HOURS = 24
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, the same span as SUB_UPDATE_DEFAULT_HOURS.
     */
    const val SUB_AUTO_UPDATE_INTERVAL_MS = 24L * 60L * 60L * 1000L
    /**
     * Values are hours.
     */
    val SUB_UPDATE_PRESETS = listOf(1, 2, 4, 6, 8, 10, 24, 48)

    const val AUTO_PING_DEFAULT_MINUTES = 5
    /**
     * Values are minutes: 1440 is one day and 2880 is two days, equal to AUTO_PING_MAX_MINUTES.
     */
    val AUTO_PING_PRESETS = listOf(1, 5, 15, 30, 60, 1440, 2880)

    const val AUTO_PING_MIN_MINUTES = 1
    const val AUTO_PING_MAX_MINUTES = 2880

    /**
     * Check interval is in milliseconds, the threshold is a delay in milliseconds, and strikes is
     * a count of checks.
     */
    const val SMART_CHECK_INTERVAL_MS = 25_000L
    const val SMART_PING_THRESHOLD_MS = 400
    const val SMART_STRIKES_BEFORE_SWITCH = 2
}
