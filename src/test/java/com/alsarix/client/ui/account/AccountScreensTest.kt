package com.alsarix.client.ui.account

import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.ui.profile.ProfileScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account jobs through their screens: sign-up/in, profile, services, points, referral, support, lists. */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class AccountScreensTest : AccountUiTest() {
    private fun profile() = compose.setContent { ProfileScreen({}, {}, {}, {}, {}) }

    @Test fun registerFromTheProfileTab() {
        profile()
        click(s(R.string.auth_no_account))
        type(s(R.string.auth_identifier), "new${System.nanoTime()}@test.io")
        type(s(R.string.auth_password), PASSWORD)
        type(s(R.string.auth_name), "Newcomer${System.nanoTime() % 100000}")
        solveCaptcha()
        click(s(R.string.auth_sign_up))
        see(s(R.string.profile_account))
        assertEquals(true, runBlocking { account.signedIn.first() })
    }
}
