// Stand-in for the host's VpnService.Builder: Robolectric has none (it needs the system's connectivity service), so
// this one records what the app asks of the interface and hands out a pipe as the TUN descriptor. Used by the start
// command and the tests, with `@Config(shadows = [ShadowVpnBuilder::class])`.
package com.alsarix.client.service

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject private lateinit var real: VpnService.Builder

    private var mtu = 0
    private val dns = mutableListOf<String>()
    private val allowed = mutableListOf<String>()
    private val disallowed = mutableListOf<String>()

    /** What the last established interface was built with. */
    data class Tun(val mtu: Int, val dns: List<String>, val allowed: List<String>, val disallowed: List<String>)

    @Implementation protected fun setMtu(mtu: Int): VpnService.Builder = real.also { this.mtu = mtu }
    @Implementation protected fun addAddress(address: String, prefix: Int): VpnService.Builder = real
    @Implementation protected fun addRoute(address: String, prefix: Int): VpnService.Builder = real
    @Implementation protected fun setSession(session: String): VpnService.Builder = real
    @Implementation protected fun setMetered(metered: Boolean): VpnService.Builder = real
    @Implementation protected fun addDnsServer(address: String): VpnService.Builder = real.also { dns += address }
    @Implementation protected fun addAllowedApplication(pkg: String): VpnService.Builder = real.also { allowed += pkg }
    @Implementation protected fun addDisallowedApplication(pkg: String): VpnService.Builder = real.also { disallowed += pkg }

    @Implementation protected fun establish(): ParcelFileDescriptor {
        last = Tun(mtu, dns.toList(), allowed.toList(), disallowed.toList())
        return ParcelFileDescriptor.createPipe()[0]
    }

    companion object {
        @Volatile var last: Tun? = null
    }
}
