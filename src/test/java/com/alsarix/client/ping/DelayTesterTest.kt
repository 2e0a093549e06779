/*
 * Runs DelayTester against a real listening socket and against a port that was bound and freed. It
 * checks a single realDelay in both cases, then pingAll over seven profiles. The batch must report
 * every id, must use -2 for the failure, and must never run two callbacks at the same time.
 */
package com.alsarix.client.ping

import com.alsarix.client.data.model.ProfileConfig
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DelayTesterTest {

    private fun profile(id: String, port: Int) =
        ProfileConfig(id = id, protocol = "trojan", address = "127.0.0.1", port = port, password = "p")

    @Test fun failuresAreMinusOneAloneAndMinusTwoInABatchReportedOneAtATime() = runBlocking {
        ServerSocket(0).use { live ->
            val deadPort = ServerSocket(0).use { it.localPort }
            assertTrue(DelayTester.realDelay(profile("up", live.localPort)) > 0)
            assertEquals(-1, DelayTester.realDelay(profile("down", deadPort)))

            val profiles = (1..6).map { profile("up$it", live.localPort) } + profile("down", deadPort)
            val inside = AtomicInteger()
            var overlap = false
            val results = mutableMapOf<String, Int>()
            DelayTester.pingAll(profiles) { id, ms ->
                if (inside.incrementAndGet() > 1) overlap = true
                Thread.sleep(5)
                results[id] = ms
                inside.decrementAndGet()
            }
            assertEquals(profiles.map { it.id }.toSet(), results.keys)
            // A failure inside pingAll reports -2, unlike the -1 that realDelay returns above.
            assertEquals(-2, results["down"])
            assertTrue(results.filterKeys { it != "down" }.values.all { it > 0 })
            assertTrue("callbacks overlapped", !overlap)
        }
    }
}
