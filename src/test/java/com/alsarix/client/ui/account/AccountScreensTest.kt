/*
 * Drives each account job through its real Compose screen under Robolectric, then checks the
 * result on screen and through the repository or the backend's own records. Every test starts
 * signed out on cleared preferences, because the base class's @Before runs first. Most tests make
 * an account with signUp, mount one screen with setContent, and act through the inherited type,
 * click, see and until helpers, which wait for a node before touching it. The profile tab is
 * mounted through profileShown, so a test can drop it and rebuild it to make it load again. Tests
 * count the server configs the app installed by reading preferences.profiles.
 */
package com.alsarix.client.ui.account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.ui.coupons.CouponsScreen
import com.alsarix.client.ui.freeconfigs.EmergencyConfigsScreen
import com.alsarix.client.ui.freeconfigs.FreeConfigsScreen
import com.alsarix.client.ui.leaderboard.LeaderboardScreen
import com.alsarix.client.ui.profile.ProfileScreen
import com.alsarix.client.ui.referral.ReferralScreen
import com.alsarix.client.ui.support.SupportScreen
import com.alsarix.client.ui.trial.TrialCard
import com.alsarix.client.ui.wallet.WalletScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account jobs through their screens: sign-up/in, profile, services, points, trial, lists, support, free configs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class AccountScreensTest : AccountUiTest() {
    /**
     * The app's preferences: tests read its profiles flow to count installed server configs, and
     * the base class clears it before each test.
     */
    private val prefs = app.container.preferences
    /**
     * Set by the profile screen's second callback; the renewal test waits on it to know the
     * store's payment step was asked for.
     */
    private var wentToStore = false

    /**
     * Held in Compose state, so flipping it recomposes the content set in profile(): false removes
     * ProfileScreen, and true builds a new one, which loads its data again.
     */
    private var profileShown by mutableStateOf(true)
    /**
     * Only the second callback is observed; the other four do nothing.
     */
    private fun profile() = compose.setContent { if (profileShown) ProfileScreen({}, { wentToStore = true }, {}, {}, {}) }
    /**
     * Blocks for the current value of the repository's signedIn flow.
     */
    private fun signedIn() = runBlocking { account.signedIn.first() }

    /**
     * Fills the form in the order a user would, then signs in. captchaOffset is added to the right
     * captcha answer, so any value other than 0 gives a wrong answer (the wrong-captcha test
     * passes 1).
     */
    private fun signInForm(id: String, password: String, captchaOffset: Int = 0) {
        type(s(R.string.auth_identifier), id)
        type(s(R.string.auth_password), password)
        solveCaptcha(captchaOffset)
        click(s(R.string.auth_sign_in))
    }

    /**
     * System.nanoTime keeps the identifier unique, since one backend serves every test of the
     * class; the display name keeps only nanoTime % 100000, so at most five digits follow the
     * prefix.
     */
    @Test fun registerFromTheProfileTab() {
        profile()
        click(s(R.string.auth_no_account))
        type(s(R.string.auth_identifier), "new${System.nanoTime()}@test.io")
        type(s(R.string.auth_password), PASSWORD)
        type(s(R.string.auth_name), "Newcomer${System.nanoTime() % 100000}")
        solveCaptcha()
        click(s(R.string.auth_sign_up))
        see(s(R.string.profile_account))
        assertTrue(signedIn())
    }

    /**
     * While signed out, SignInGate shows the form in place of its content; after sign-in the same
     * gate shows WalletScreen, and its top-up button proves the switch.
     */
    @Test fun anAccountRouteShowsTheSignInFormUntilSignedIn() {
        val id = signUp()
        runBlocking { account.signOut() }
        compose.setContent { SignInGate { WalletScreen() } }
        signInForm(id, PASSWORD)
        see(s(R.string.wallet_topup))
        assertTrue(signedIn())
    }

    /**
     * enableTwoFactor returns the code to type. After the code is verified, the profile shows the
     * display name, which name(id) takes as the part of the identifier before '@'.
     */
    @Test fun signInAsksForTheTwoFactorCodeThenOpensTheProfile() {
        val id = signUp()
        runBlocking { account.signOut() }
        val code = backend.enableTwoFactor(id)
        profile()
        signInForm(id, PASSWORD)
        type(s(R.string.auth_2fa_code), code)
        click(s(R.string.auth_verify))
        see(name(id))
        assertTrue(signedIn())
    }

    /**
     * A captcha answer one too high is refused before the password counts. The fields keep their
     * text, so only a fresh captcha answer is given; the server then refuses the wrong password
     * with the message shown.
     */
    @Test fun aWrongCaptchaAnswerOrPasswordIsRefusedWithItsMessage() {
        val id = signUp()
        runBlocking { account.signOut() }
        profile()
        signInForm(id, "not-the-password", captchaOffset = 1)
        see(s(R.string.auth_captcha_wrong))
        solveCaptcha()
        click(s(R.string.auth_sign_in))
        see("Wrong identifier or password")
        assertEquals(false, signedIn())
    }

    /**
     * The sign-out button opens a confirmation whose action has the same label, so clickInDialog
     * picks the copy inside the dialog.
     */
    @Test fun signOutBringsBackTheSignInForm() {
        signUp()
        profile()
        click(s(R.string.profile_sign_out))
        clickInDialog(s(R.string.profile_sign_out))
        see(s(R.string.auth_welcome_back))
        assertEquals(false, signedIn())
    }

    /**
     * The profile edits are checked against the backend's stored account. The avatar is first set
     * to a preset chosen by its test tag, then to an uploaded image (the picker is answered by
     * pickImage), and is finally removed.
     */
    @Test fun profileEditPresetAndUploadedAvatar() {
        val id = signUp()
        makeVip()
        profile()
        click(s(R.string.profile_account))
        click(s(R.string.profile_edit))
        type(s(R.string.profile_telegram), "@me_here")
        type(s(R.string.profile_bio), "Hello there")
        click(s(R.string.profile_save))
        see(s(R.string.profile_saved))
        assertEquals("Hello there", backend.account(id).bio)

        click(s(R.string.profile_pick_avatar))
        // Preset avatars are found by test tag, not by text.
        compose.onNodeWithTag("a05").performClick()
        // The save is asynchronous, so the backend's record is polled instead of checked once.
        until { backend.account(id).avatarKey == "a05" }

        click(s(R.string.profile_pick_avatar))
        clickInDialog(s(R.string.avatar_upload))
        pickImage()
        clickInDialog(s(R.string.avatar_confirm))
        until { backend.account(id).avatarUpload != null }
        // Waits for the confirm dialog to close after the upload.
        gone(s(R.string.avatar_confirm))
        // A 3 MB photo is within the app's 20 MB.
        assertTrue(runBlocking { account.uploadAvatar(ByteArray(3_000_000), "photo.jpg", "image/jpeg") }.isSuccess)

        click(s(R.string.profile_pick_avatar))
        clickInDialog(s(R.string.avatar_remove))
        until { backend.account(id).avatarUpload == null }
    }

    /**
     * The wrong current password brings back the server's message. The new and repeated fields
     * keep their text, so only the current password is typed again. The last step signs in with
     * the new password through the repository, which proves the change reached the backend.
     */
    @Test fun passwordChangeNeedsTheCurrentPassword() {
        val id = signUp()
        profile()
        click(s(R.string.security_title))
        type(s(R.string.security_password_current), "not-the-password")
        type(s(R.string.security_password_new), "password-2")
        type(s(R.string.security_password_repeat), "password-2")
        click(s(R.string.security_password_submit))
        see("The current password is wrong")
        type(s(R.string.security_password_current), PASSWORD)
        click(s(R.string.security_password_submit))
        see(s(R.string.security_password_done))
        runBlocking { account.signOut() }
        assertTrue(runBlocking { account.signIn(id, "password-2", "device") }.isSuccess)
    }

    /**
     * The plan is bought outside the screen: buy with useBalance = false returns a payment, and
     * markPaid settles it at once. The open tab still shows the count of zero until it is rebuilt.
     */
    @Test fun myServiceIsPausedResumedRenewedInstalledAndRemoved() {
        signUp()
        profile()
        // The count is formatted from the string "0", not from a number.
        see(s(R.string.profile_services_count, "0"))
        runBlocking { backend.markPaid(account.buy("p-multi-50", "", useBalance = false).getOrThrow()!!.paymentId) }
        // Back on the tab after the purchase, the paid service shows.
        profileShown = false
        // Lets the removal be composed before the tab returns. If both writes landed before one
        // recomposition, the value would look unchanged and ProfileScreen would not be built
        // again.
        compose.waitForIdle()
        profileShown = true
        click(s(R.string.profile_my_service))
        click("50 GB · 1 month")
        // Suspend and then resume; seeing the suspend button again confirms the resume took
        // effect.
        click(s(R.string.service_suspend))
        click(s(R.string.service_resume))
        see(s(R.string.service_suspend))
        // The service's first toggle is its auto-renew switch, which the repository check below
        // confirms.
        switchOn()
        assertTrue(runBlocking { account.services() }.getOrThrow().single().autoRenew)

        click(s(R.string.profile_refresh_configs))
        // Three protocols in each of the plan's two countries.
        see(s(R.string.profile_servers_updated, 6))
        // The six configs from the message are the ones saved in preferences.
        assertEquals(6, runBlocking { prefs.profiles.first() }.size)

        // A renewal by card goes on to the store's payment step.
        click(s(R.string.service_renew))
        until { wentToStore }

        // The remove button and the confirm dialog's action share a label.
        click(s(R.string.profile_remove_service))
        clickInDialog(s(R.string.profile_remove_service))
        see(s(R.string.profile_no_service))
    }

    /**
     * Redeeming turns the points into a code worth 1,000 Toman, and the repository then reports a
     * point balance of 0.
     */
    @Test fun pointsAreRedeemedForACode() {
        signUp()
        profile()
        click(s(R.string.points_title))
        click(s(R.string.points_redeem))
        see(s(R.string.points_code_ready))
        see(s(R.string.points_code_value, "1,000 Toman"))
        assertEquals(0, runBlocking { account.points() }.getOrThrow().balance)
    }

    @Test fun trialIsClaimedFromTheCardAndItsServersInstalled() {
        // Offered before any sign-in; claimed once signed up.
        compose.setContent { TrialCard() }
        see(s(R.string.trial_card_title))
        signUp()
        click(s(R.string.trial_card_action))
        until { runBlocking { prefs.profiles.first() }.isNotEmpty() }
        gone(s(R.string.trial_card_title))
        // Once a device: another account on it is offered none.
        signUp()
        assertEquals(false, runBlocking { account.trialStatus() }.getOrThrow().eligible)
        assertTrue(runBlocking { account.claimTrial() }.isFailure)
    }

    /**
     * A new account already holds a welcome coupon worth 20,000 Toman on the backend; copying it
     * shows the confirmation.
     */
    @Test fun prizeCouponsAreListedAndCopied() {
        signUp()
        compose.setContent { CouponsScreen() }
        see("Welcome coupon")
        see(s(R.string.coupons_value, "20,000 Toman"))
        click(s(R.string.coupons_copy))
        see(s(R.string.coupons_copied))
    }

    /**
     * The friend's sign-up with the inviter's code signs the friend in, so signIn(inviter)
     * switches back before the screen mounts. The friend is then listed as pending.
     */
    @Test fun referralShowsTheCodeAndTheFriendsWhoJoined() {
        val inviter = signUp()
        val code = runBlocking { account.referral() }.getOrThrow().code
        val friend = signUp(referralCode = code)
        signIn(inviter)
        compose.setContent { ReferralScreen() }
        see(code)
        see(name(friend))
        see(s(R.string.referral_pending))
    }

    /**
     * One paid order puts the new account on the leaderboard with an order count of "1".
     */
    @Test fun leaderboardShowsTheTopBuyers() {
        val id = signUp()
        runBlocking { backend.markPaid(account.buy("p-multi-50", "", useBalance = false).getOrThrow()!!.paymentId) }
        compose.setContent { LeaderboardScreen() }
        see(name(id))
        see(s(R.string.leaderboard_value_orders, "1"))
    }

    @Test fun ticketIsOpenedAndAnswered() {
        signUp()
        compose.setContent { SupportScreen() }
        click(s(R.string.support_new))
        type(s(R.string.support_subject), "Slow servers")
        type(s(R.string.support_message), "Everything is slow today")
        click(s(R.string.support_send))
        see("Everything is slow today")
        type(s(R.string.support_reply_hint), "Still slow")
        click(s(R.string.support_send))
        // The sent reply leaves the box and shows in the thread.
        until { compose.onAllNodes(hasText("Still slow") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The single ticket holds the first message and then the reply, in that order.
        val ticket = runBlocking { account.tickets() }.getOrThrow().single()
        assertEquals(listOf("Everything is slow today", "Still slow"), runBlocking { account.ticket(ticket.id) }.getOrThrow().messages.map { it.body })
    }

    @Test fun freeConfigIsAddedToMyServers() {
        signUp()
        compose.setContent { FreeConfigsScreen() }
        click(s(R.string.free_add))
        // The first free config is added under the name "Free 1" and is the only profile in
        // preferences.
        see(s(R.string.free_added_to_configs, "Free 1"))
        assertEquals(1, runBlocking { prefs.profiles.first() }.size)
    }

    @Test fun emergencyConfigsAreForVipOnly() {
        // The VIP notice shows first. After makeVip, the screen must fetch its list again, so the
        // refresh button (found by its content description) is pressed.
        signUp()
        compose.setContent { EmergencyConfigsScreen() }
        see("Emergency configs are for VIP members")
        makeVip()
        compose.onNodeWithContentDescription(s(R.string.free_refresh)).performClick()
        click(s(R.string.free_add))
        see(s(R.string.free_added_to_configs, "Emergency 1"))
        assertEquals(1, runBlocking { prefs.profiles.first() }.size)
    }
}
