package com.alsarix.client.ui

import android.Manifest
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import com.alsarix.client.data.model.ProfileConfig
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.service.AlsaRixService
import com.alsarix.client.service.VpnManager
import com.alsarix.client.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService

/**
 * The VPN area's screen tests: a screen with its ViewModel from the app's factory, the app's
 * container over empty preferences, the backend stand-in behind (API, exit IP and speed test), VPN consent
 * and notifications granted. Subclasses run with `@Config(shadows = [ShadowVpnBuilder::class])`.
 */
abstract class VpnScreenTest {
    @get:Rule val compose = createComposeRule()
    protected val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    protected val prefs = app.container.preferences

    @Before fun emptyApp() = runBlocking {
        prefs.clearAll()
        VpnManager.setState(VpnState.DISCONNECTED)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    protected fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** A config whose `proxy` outbound dials 127.0.0.1:[port]. */
    protected fun server(id: String, remark: String, port: Int = backendPort, subscriptionId: String? = null) =
        ProfileConfig(id = id, remark = remark, protocol = "trojan", address = "127.0.0.1", port = port, password = "pw",
            rawLink = "trojan://pw@127.0.0.1:$port#$remark", subscriptionId = subscriptionId)

    /** Stores [configs] with the first selected. */
    protected fun seed(vararg configs: ProfileConfig) = runBlocking {
        prefs.saveProfiles(configs.toList())
        prefs.setSelectedProfile(configs.first().id)
    }

    /** Waits until a node shows [text] (all of it, or a part with [substring]). */
    protected fun waitForText(text: String, substring: Boolean = false) = waitForNode(hasText(text, substring))

    protected fun waitForNode(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs the service command the app last started (Robolectric starts none by itself). */
    protected fun runStartedService(service: ServiceController<AlsaRixService>? = null): ServiceController<AlsaRixService> {
        val intent = shadowOf(app).nextStartedService
        checkNotNull(intent) { "no service started" }
        return service?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(AlsaRixService::class.java, intent).create().startCommand(0, 1)
    }

    protected fun waitForState(state: VpnState) = waitFor(state.name) { VpnManager.state.value == state }

    companion object {
        val backend = BackendStandIn()
        val backendPort get() = backend.baseUrl.substringAfterLast(':').toInt()

        @BeforeClass @JvmStatic fun startBackend() {
            backend.start()
            System.setProperty("alsarix.api.url", backend.baseUrl)
            System.setProperty("alsarix.ipinfo.url", backend.exitIpUrl)
            System.setProperty("alsarix.speedtest.url", backend.baseUrl)
        }

        @AfterClass @JvmStatic fun stopBackend() {
            backend.stop()
            System.clearProperty("alsarix.api.url")
            System.clearProperty("alsarix.ipinfo.url")
            System.clearProperty("alsarix.speedtest.url")
        }
    }
}
