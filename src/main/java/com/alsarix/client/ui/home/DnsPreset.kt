/*
 * Pairs a label for display with the DNS server string it stands for.
 */
package com.alsarix.client.ui.home

internal data class DnsPreset(val label: String, val servers: String)
