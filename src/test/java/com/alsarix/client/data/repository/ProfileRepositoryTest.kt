/*
 * Tests subscription import against a loopback server that answers /sub paths with the Base64 of
 * two links and every other path with 404. One test re-runs app.onCreate with a stale subscription
 * and auto-update on, then polls with waitFor until the refresh has stored both profiles. The
 * other test drives a LoginViewModel made by AppViewModelProvider.Factory through a panel sign-in
 * and then signs out. Each test stops the server in finally.
 */
package com.alsarix.client.data.repository

import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.data.model.Subscription
import com.alsarix.client.localServer
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.login.LoginViewModel
import com.alsarix.client.url
import com.alsarix.client.waitFor
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Subscriptions served by a local server, through the repositories of the app's own container. */
@RunWith(RobolectricTestRunner::class)
class ProfileRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private val prefs = app.container.preferences
    private val repo = app.container.profileRepository

    /**
     * The ss link's user part is itself the Base64 of method:password. The whole newline-joined
     * list is Base64-encoded once more when served.
     */
    private val links = listOf("trojan://pw@10.0.0.1:443#A", "ss://" + b64("aes-128-gcm:pw") + "@10.0.0.2:8388#B")
    /**
     * The server starts when the test instance is built, so each test gets its own server and must
     * stop it.
     */
    private val server = localServer { path ->
        if (path.startsWith("/sub")) Triple(200, b64(links.joinToString("\n")), emptyMap())
        else Triple(404, "", emptyMap())
    }

    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    @Before fun empty() = runBlocking { prefs.clearAll(); Unit }

    @Test fun staleSubscriptionIsRefreshedWhenTheAppStartsWithAutoUpdateOn() = runBlocking {
        try {
            val url = "${server.url}/sub"
            // lastUpdated 0 makes the subscription stale whatever the update interval is.
            prefs.saveSubscriptions(listOf(Subscription(id = "s1", name = "Old", url = url, lastUpdated = 0L)))
            prefs.setAutoUpdateSubs(true)
            // The host starts the app again: its start-up steps run on the app's own scope.
            app.onCreate()
            // The refresh runs on the app's scope rather than in this coroutine, so the test polls
            // with waitFor until the two links are counted.
            waitFor("refresh at start") { runBlocking { prefs.subscriptions.first() }.single().profileCount == 2 }
            assertEquals(listOf("s1", "s1"), prefs.profiles.first().map { it.subscriptionId })
        } finally {
            server.stop(0)
        }
    }

    @Test fun panelSignInImportsTheSubscriptionAndSignOutForgetsIt() {
        val auth = app.container.authRepository
        val login = AppViewModelProvider.Factory.create(LoginViewModel::class.java, MutableCreationExtras().apply { set(APPLICATION_KEY, app) })
        try {
            login.login()
            // Signing in with empty fields is refused with error_login_incomplete before any
            // request is made.
            assertEquals(R.string.error_login_incomplete, login.ui.value.errorRes)
            login.onPanelUrl(server.url)
            login.onUsername("sub")
            login.login()
            waitFor("signed in") { login.ui.value.loggedIn }
            runBlocking {
                assertTrue(auth.isLoggedIn().first())
                // Only /sub paths return links, and both profiles arrive, so the panel URL and
                // username "sub" led the request to such a path.
                assertEquals(2, prefs.profiles.first().size)
                auth.logout()
                assertEquals(false, auth.isLoggedIn().first())
                // Logging out also removes the profiles the sign-in imported.
                assertTrue(prefs.profiles.first().isEmpty())
            }
        } finally {
            server.stop(0)
        }
    }
}
