package com.alsarix.client.data.repository

import androidx.test.core.app.ApplicationProvider
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.backend.BackendStandIn
import com.alsarix.client.data.remote.ApiClient
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.remote.dto.ApiEnvelope
import java.io.IOException
import com.alsarix.client.localServer
import com.alsarix.client.url
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

/** The rules the account jobs rest on, through the app's own container against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class AccountRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<XrayApplication>()
    private val prefs = app.container.preferences
    private val account = app.container.accountRepository
    /**
     * Appended to the identifier so that two sign-ups within the same nanosecond still differ.
     */
    private var n = 0

    /**
     * The start-up jobs are joined before clearing, so none of them writes into the store after it
     * has been emptied.
     */
    @Before fun empty() = runBlocking { started(); prefs.clearAll(); Unit }

    /** Waits for the app's start-up steps. */
    private suspend fun started() = app.appScope.coroutineContext[Job]?.children?.forEach { it.join() }

    /** A new account, signed in; its identifier. */
    private fun signUp(): String = runBlocking {
        val id = "u${System.nanoTime()}${n++}@test.io"
        // The display name also varies per account. getOrThrow fails the test at once if
        // registration is refused.
        account.register(id, "password-1", "N${System.nanoTime() % 1_000_000_000}", "", "device", "").getOrThrow()
        id
    }

    @Test fun expiredTokenIsRefreshedOnceAndARejectedRefreshSignsOut() = runBlocking {
        val id = signUp()
        val before = prefs.accessToken.first()
        backend.expireAccessTokens(id)
        // With the access token expired, refreshAccount still returns the account, and the stored
        // access token changes.
        assertEquals(id, account.refreshAccount().getOrThrow().email)
        assertNotEquals(before, prefs.accessToken.first())

        backend.expireAccessTokens(id)
        // Only the refresh token is replaced with one the backend rejects. A rejected refresh ends
        // in 401, clears the access token and leaves signedIn false.
        prefs.saveTokens(prefs.accessToken.first()!!, "not-a-refresh-token")
        val error = account.refreshAccount().exceptionOrNull() as ApiException
        assertEquals(401, error.httpStatus)
        assertNull(prefs.accessToken.first())
        assertEquals(false, account.signedIn.first())
    }

    @Test fun errorEnvelopeBecomesCodeMessageAndFieldErrors() = runBlocking {
        val id = signUp()
        // Registering the same identifier twice gives 409 ACCOUNT_EXISTS, and its message is also
        // listed as the field error under "email".
        val error = account.register(id, "password-1", "", "", "device", "").exceptionOrNull() as ApiException
        assertEquals("ACCOUNT_EXISTS", error.code)
        assertEquals(409, error.httpStatus)
        assertEquals("An account with this identifier already exists", error.displayMessage)
        assertEquals(listOf("An account with this identifier already exists"), error.fieldErrors["email"])
    }

    @Test fun errorWithoutAReadableBodyGetsTheMessageOfItsStatus() = runBlocking {
        // Wraps a raw Retrofit response in ApiClient.call and returns the ApiException it throws.
        suspend fun failure(block: suspend () -> Response<ApiEnvelope<String>>) = runCatching { ApiClient.call(block) }.exceptionOrNull() as ApiException
        mapOf(
            401 to R.string.api_error_unauthorized, 403 to R.string.api_error_forbidden, 404 to R.string.api_error_not_found,
            409 to R.string.api_error_conflict, 429 to R.string.api_error_rate_limited, 503 to R.string.api_error_server,
            418 to R.string.api_error_generic,
        ).forEach { (status, message) ->
            val error = failure { Response.error(status, "<html>oops</html>".toResponseBody()) }
            // An HTML body is not an envelope, so each status gets its own string resource. 418
            // has no entry of its own and gets the generic one.
            assertEquals(app.getString(message) to status, error.displayMessage to error.httpStatus)
        }
        // A 2xx whose envelope says no, and no answer at all.
        assertEquals(app.getString(R.string.api_error_bad_payload), failure { Response.success(ApiEnvelope(success = false)) }.message)
        // An IOException thrown by the call surfaces with the code NETWORK_ERROR.
        assertEquals("NETWORK_ERROR", failure { throw IOException("down") }.code)
    }

    @Test fun startKeepsARememberedSessionWithItsServersAndDropsAnUnrememberedOne() = runBlocking {
        signUp()
        // Paying the order gives the account a service, so there are servers to keep across the
        // restart.
        backend.markPaid(account.buy("p-multi-50", "", useBalance = false).getOrThrow()!!.paymentId)
        // The host starts the app again: its start-up steps run on the app's own scope.
        app.onCreate(); started()
        assertEquals(true, account.signedIn.first())
        // After the restart the paid service's six servers are stored and the user is still signed
        // in.
        assertEquals(6, prefs.profiles.first().size)
        account.setRememberMe(false)
        // With remember-me off, a restart signs the user out and removes the stored account.
        app.onCreate(); started()
        assertEquals(false, account.signedIn.first())
        assertNull(prefs.account.first())
    }

    @Test fun aServerErrorOnRefreshKeepsTheTokensAndAHalfTokenPairClearsTheAccount() = runBlocking {
        var refreshes = 0
        // refreshes++ == 0 compares before incrementing, so only the first refresh gets 503 and
        // every later one gets 200 with a new access token but no refresh token. Every other path
        // answers 401.
        val server = localServer { path ->
            if (path.endsWith("/auth/refresh") && refreshes++ == 0) Triple(503, "", emptyMap())
            else if (path.endsWith("/auth/refresh")) Triple(200, """{"success":true,"data":{"accessToken":"new"}}""", emptyMap())
            else Triple(401, "", emptyMap())
        }
        val api = ApiClient(prefs, server.url).api
        prefs.saveTokens("old", "refresh")
        // Here me() gets 401 and the refresh then gets 503, yet the refresh token is kept.
        runCatching { ApiClient.call { api.me() } }
        assertEquals("refresh", prefs.refreshToken.first())
        // This time the refresh answers 200 with only an access token. The call still ends in 401
        // with the unauthorized message, and the access token is cleared.
        val refused = runCatching { ApiClient.call { api.me() } }.exceptionOrNull() as ApiException
        server.stop(0)
        assertEquals(listOf(401, app.getString(R.string.api_error_unauthorized)), listOf(refused.httpStatus, refused.message))
        assertNull(prefs.accessToken.first())
    }

    @Test fun purchasedServiceServersAreInstalledOnceAndStayStable() = runBlocking {
        signUp()
        // Before any purchase and while the order is unpaid, a sync installs nothing and reports
        // 0.
        assertEquals(0, account.syncActiveService().getOrThrow())
        val pay = account.buy("p-multi-50", " ", useBalance = false).getOrThrow()!!
        // Unpaid, the order delivers nothing yet.
        assertEquals(0, account.syncActiveService().getOrThrow())
        backend.markPaid(pay.paymentId)

        // Germany and Netherlands, three links each, from the service's subscription: each country has its own server.
        assertEquals(6, account.syncActiveService().getOrThrow())
        val installed = prefs.profiles.first()
        val serviceId = prefs.activeServiceId.first()
        // There are two countries with three links each, in the order vless, vmess, trojan.
        assertEquals(listOf("vless", "vmess", "trojan").let { it + it }, installed.map { it.protocol })
        assertTrue(installed.all { it.subscriptionId == serviceId })
        assertEquals(installed.first().id, prefs.selectedProfileId.first())
        // 50 GiB is 50 × 1,073,741,824 = 53,687,091,200 bytes.
        assertEquals(50L * 1_073_741_824, prefs.userInfo.first()?.total)
        // A second sync adds no duplicates and keeps the servers' ids.
        assertEquals(6, account.syncActiveService().getOrThrow())
        // The ids stay identical after the second sync, so a reference to a server keeps working.
        assertEquals(installed.map { it.id }, prefs.profiles.first().map { it.id })
    }

    @Test fun amountsArriveAsMinorUnitStrings() = runBlocking {
        signUp()
        val plan = account.plans().getOrThrow().first { it.id == "p-multi-100" }
        // The saving is 500,000 off 3,000,000, which is 16.67%, and the field reads 16.
        assertEquals(listOf(2_500_000L, 3_000_000L, 16L), listOf(plan.priceMinor, plan.originalPriceMinor, plan.discountPercent.toLong()))
        assertEquals(listOf("DE", "NL", "FI"), plan.locations.map { it.code })
        // A balance that lacks the price is refused.
        val refused = account.buy(plan.id, "", useBalance = true).exceptionOrNull() as ApiException
        assertEquals("INSUFFICIENT_BALANCE", refused.code)

        val topUp = account.requestTopUp(15_000).getOrThrow()
        // A top-up of 15,000 comes back as 150,000 minor units, a factor of ten.
        assertEquals(150_000L, topUp.amountMinor)
        backend.markPaid(topUp.paymentId)
        val wallet = account.wallet().getOrThrow()
        assertEquals(150_000L, wallet.balanceMinor)
        // The wallet shows exactly one transaction, a credit of the full top-up, and the account's
        // balance agrees.
        assertEquals(listOf(true to 150_000L), wallet.transactions.map { it.isCredit to it.amountMinor })
        assertEquals(150_000L, account.refreshAccount().getOrThrow().balanceMinor)
    }

    companion object {
        private val backend = BackendStandIn()

        @BeforeClass @JvmStatic fun start() {
            backend.start()
            System.setProperty("alsarix.api.url", backend.baseUrl)
        }

        @AfterClass @JvmStatic fun stop() {
            backend.stop()
            // The property is cleared after stopping, so later classes in the same JVM do not read
            // this stopped backend's URL.
            System.clearProperty("alsarix.api.url")
        }
    }
}
