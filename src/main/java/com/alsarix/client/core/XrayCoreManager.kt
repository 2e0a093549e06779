/*
 * Wraps the libv2ray core in a process-wide singleton that holds at most one controller. init
 * prepares the core environment, start builds a controller with a callback handler and runs a
 * config, and stop halts it and drops the reference. queryTraffic and measureDelay read proxy
 * traffic and outbound delay. Failures are caught and logged and come back as lastError, false,
 * zero or -1 instead of being thrown.
 */
package com.alsarix.client.core

import android.content.Context
import android.util.Log
import java.io.File
import libv2ray.CoreCallbackHandler
import libv2ray.CoreController
import libv2ray.Libv2ray

object XrayCoreManager {

    private const val TAG = "XrayCore"

    /**
     * Null means no core is running, or it has been stopped or failed to start. Volatile makes
     * writes visible to other threads.
     */
    @Volatile private var controller: CoreController? = null

    /**
     * Cleared at each start attempt and set to the exception message when startLoop throws.
     */
    @Volatile var lastError: String? = null

    @Volatile var statusListener: CoreStatusListener? = null

    /**
     * Any exception from the controller reads as not running.
     */
    val isRunning: Boolean get() = runCatching { controller?.isRunning == true }.getOrDefault(false)

    fun version(): String = runCatching { Libv2ray.checkVersionX() }.getOrDefault("unknown")

    fun init(context: Context) {
        // mkdirs creates filesDir/assets when it is missing, before the core is pointed at it.
        val assetsDir = File(context.filesDir, "assets").apply { mkdirs() }
        runCatching { Libv2ray.initCoreEnv(assetsDir.absolutePath, "") }
            .onFailure { Log.e(TAG, "initCoreEnv failed", it) }
    }

    fun start(configJson: String): Boolean {
        // Calling start while a core is running returns true without restarting it or clearing
        // lastError.
        if (isRunning) return true
        lastError = null
        // shutdown forwards to statusListener, and onEmitStatus logs only nonzero statuses that
        // carry text.
        val handler = object : CoreCallbackHandler {
            override fun startup(): Long {
                return 0L
            }
            override fun shutdown(): Long {
                statusListener?.onCoreStopped()
                return 0L
            }
            override fun onEmitStatus(status: Long, message: String?): Long {
                if (status != 0L && !message.isNullOrBlank()) {
                    Log.d(TAG, "emitStatus: $message")
                }
                return 0L
            }
        }
        return try {
            controller = Libv2ray.newCoreController(handler)
            controller!!.startLoop(configJson, 0)
            Log.i(TAG, "core started (${version()})")
            true
        } catch (e: Exception) {
            Log.e(TAG, "startLoop failed", e)
            lastError = e.message
            // Clearing the controller makes isRunning false and makes queryTraffic return zeros
            // after a failed start.
            controller = null
            false
        }
    }

    fun stop() {
        runCatching { controller?.stopLoop() }
            .onFailure { Log.e(TAG, "stopLoop failed", it) }
        // Cleared even when stopLoop throws.
        controller = null
    }

    /**
     * Returns uplink then downlink for the proxy outbound. Each value falls back to 0 on its own,
     * and both are 0 with no controller.
     */
    fun queryTraffic(): Pair<Long, Long> {
        val ctrl = controller ?: return 0L to 0L
        val up = runCatching { ctrl.queryStats(AppConfig.TAG_PROXY, AppConfig.UP_LINK) }.getOrDefault(0L)
        val down = runCatching { ctrl.queryStats(AppConfig.TAG_PROXY, AppConfig.DOWN_LINK) }.getOrDefault(0L)
        return up to down
    }

    fun measureDelay(configJson: String, url: String = AppConfig.DELAY_TEST_URL): Long {
        // Uses a static call with the given config, so it needs no running controller; -1 marks a
        // failure.
        return runCatching { Libv2ray.measureOutboundDelay(configJson, url) }.getOrDefault(-1L)
    }

    interface CoreStatusListener {

        fun onCoreStopped()
    }
}
