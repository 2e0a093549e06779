package com.alsarix.client.ping

import com.alsarix.client.core.XrayCoreManager
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.parser.XrayConfigBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/** Real delay of servers, measured by the core through each server's own outbound config. */
object DelayTester {

    private const val DEFAULT_CONCURRENCY = 8

    /** Delay of [profile] in ms; -1 when the server could not be reached or its config not built. */
    suspend fun realDelay(profile: ProfileConfig): Int = withContext(Dispatchers.IO) {
        val config = runCatching { XrayConfigBuilder.build(profile) }.getOrNull() ?: return@withContext -1
        val ms = XrayCoreManager.measureDelay(config)
        if (ms > 0) ms.coerceAtMost(Int.MAX_VALUE.toLong()).toInt() else -1
    }

    /**
     * Measures every profile, [concurrency] at a time, and reports each as it finishes: its delay
     * in ms, or -2 when it failed. Reports are delivered one at a time, so [onResult] may write to
     * plain collections. Returns when all are reported.
     */
    suspend fun pingAll(
        profiles: List<ProfileConfig>,
        concurrency: Int = DEFAULT_CONCURRENCY,
        onResult: (id: String, ms: Int) -> Unit,
    ) = coroutineScope {
        val permits = Semaphore(concurrency.coerceAtLeast(1))
        val report = Mutex()
        profiles.forEach { profile ->
            launch {
                val ms = permits.withPermit { realDelay(profile) }
                report.withLock { onResult(profile.id, if (ms > 0) ms else -2) }
            }
        }
    }
}
