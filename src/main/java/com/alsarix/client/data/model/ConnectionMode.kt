package com.alsarix.client.data.model

/**
 * How the Xray config is tuned for the traffic at hand. Stored by [name].
 */
enum class ConnectionMode { NORMAL, GAMING, STREAMING, DOWNLOAD }
