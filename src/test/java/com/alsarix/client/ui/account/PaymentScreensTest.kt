/*
 * Runs the paying flows on StoreScreen, WalletScreen and VipScreen against the test backend. A
 * payment by card or a wallet top-up stays unpaid after its receipt until the test calls
 * backend.markPaid. A payment from the balance, a VIP purchase or an accepted family invitation
 * takes effect as soon as the screen confirms it. Results are checked through the repository
 * (services, wallet) or the backend's account records.
 */
package com.alsarix.client.ui.account

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.alsarix.client.R
import com.alsarix.client.XrayApplication
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.store.StoreScreen
import com.alsarix.client.ui.store.StoreViewModel
import com.alsarix.client.ui.vip.VipScreen
import com.alsarix.client.ui.wallet.WalletScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The paying jobs through their screens: a plan by card or from the balance, a wallet top-up, VIP. Billing stays pending. */
@RunWith(RobolectricTestRunner::class)
@Config(application = XrayApplication::class)
class PaymentScreensTest : AccountUiTest() {
    /**
     * Set by StoreScreen's first callback, which the back-home button after payment calls.
     */
    private var wentHome = false

    /**
     * The ViewModel comes from the activity's provider with the app's factory, so the test holds
     * the same instance the screen uses and can later read the payment id from its ui state. The
     * store then opens on the multi mode's 50 GB, one-month plan.
     */
    private fun store(): StoreViewModel {
        val model = ViewModelProvider(compose.activity, AppViewModelProvider.Factory)[StoreViewModel::class.java]
        compose.setContent { StoreScreen({ wentHome = true }, {}, {}, model) }
        click(s(R.string.store_mode_multi))
        click("50 GB · 1 month")
        return model
    }

    /**
     * single() fails unless the account has exactly one service.
     */
    private fun service() = runBlocking { account.services() }.getOrThrow().single()

    /**
     * Worked numbers: the plan costs 150,000 Toman, and OFF10 takes 15,000 off, so the order asks
     * for 135,000. An unknown code is refused twice: once as it is typed, and again by checkout.
     */
    @Test fun planBoughtByCardWithACouponStaysPendingAfterItsReceipt() {
        signUp()
        val model = store()
        type(s(R.string.store_coupon), "NOPE")
        see(s(R.string.store_coupon_no_discount))
        // Checkout refuses the code too, under the coupon field.
        click(s(R.string.store_place_order))
        see("Unknown coupon")
        type(s(R.string.store_coupon), "OFF10")
        see(s(R.string.store_coupon_applied, "15,000 Toman"))
        click(s(R.string.store_place_order))
        see("135,000 Toman")
        click(s(R.string.pay_pick_image))
        pickImage()
        see(s(R.string.pay_image_chosen))
        type(s(R.string.pay_tracking), "TRK-1")
        type(s(R.string.pay_payer), "A. Payer")
        click(s(R.string.pay_send))
        see(s(R.string.pay_done_title))

        // The receipt is in, yet nothing is paid until the store's staff marks it.
        assertFalse(service().isActive)
        // Placing the order filled instructions, whose paymentId is the payment the staff would
        // mark.
        backend.markPaid(model.ui.value.instructions!!.paymentId)
        assertTrue(service().isActive)
        click(s(R.string.pay_back_home))
        assertTrue(wentHome)
    }

    @Test fun planIsPaidFromTheBalanceThatCoversIt() {
        signUp()
        // The credit equals the plan's 150,000 Toman price, so paying from the balance leaves
        // exactly 0.
        credit(150_000)
        store()
        see(s(R.string.pay_balance_available, "150,000 Toman"))
        // Ticked at once when the balance had loaded before the plan was chosen; a user ticks it otherwise.
        if (compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isEmpty()) switchOn()
        click(s(R.string.store_place_order))
        see(s(R.string.pay_balance_done_title))
        assertTrue(service().isActive)
        assertEquals(0L, runBlocking { account.wallet() }.getOrThrow().balanceMinor)
    }

    /**
     * The amount field keeps only digits. "999 T" becomes 999, below 1,000, so continue stays
     * disabled. "5,000" passes the app but the server refuses it below 10,000. "20000" is
     * accepted.
     */
    @Test fun walletTopUpIsRequestedAndItsReceiptSentButCreditedOnlyWhenMarkedPaid() {
        signUp()
        compose.setContent { WalletScreen() }
        click(s(R.string.wallet_topup))
        // Only the digits count, and under 1,000 toman nothing is asked of the server.
        type(s(R.string.wallet_amount), "999 T")
        compose.onNode(hasText(s(R.string.wallet_continue))).assertIsNotEnabled()
        type(s(R.string.wallet_amount), "5,000")
        click(s(R.string.wallet_continue))
        see("Top up between 10,000 and 100,000,000 toman")
        type(s(R.string.wallet_amount), "20000")
        click(s(R.string.wallet_continue))
        see("20,000 Toman")
        click(s(R.string.pay_pick_image))
        pickImage()
        type(s(R.string.pay_tracking), "TRK-2")
        click(s(R.string.wallet_send_receipt))
        see(s(R.string.pay_done_title))
        click(s(R.string.common_ok))
        see(s(R.string.wallet_pending_review, "20,000 Toman"))

        // The wallet's pendingTopUp id is the payment id that markPaid takes.
        backend.markPaid(runBlocking { account.wallet() }.getOrThrow().pendingTopUp!!.id)
        // The wallet does not reload by itself, so the refresh button is pressed.
        compose.onNodeWithContentDescription(s(R.string.free_refresh)).performClick()
        see(s(R.string.wallet_kind_topup))
        // The balance is kept in minor units, ten per toman: 20,000 toman is 200,000.
        assertEquals(200_000L, runBlocking { account.wallet() }.getOrThrow().balanceMinor)
    }

    /**
     * The friend signs up first; the second signUp signs in the buyer, who is credited 200,000.
     * The buyer buys VIP, turns on auto-renew, gifts VIP to the friend by display name, and
     * invites the friend to the family through the field labelled with the sign-up name string.
     */
    @Test fun vipIsBoughtAutoRenewedGiftedAndSharedWithFamily() {
        val friend = signUp()
        signUp()
        credit(200_000)
        compose.setContent { VipScreen() }
        click(s(R.string.vip_get))
        clickInDialog(s(R.string.vip_confirm_action))
        see(s(R.string.vip_bought))
        switchOn()

        type(s(R.string.vip_gift_name), name(friend))
        click(s(R.string.vip_gift_send))
        see(s(R.string.vip_gift_sent, name(friend)))
        clickInDialog(s(R.string.common_ok))
        assertTrue(backend.account(friend).isVip(System.currentTimeMillis()))

        type(s(R.string.auth_name), name(friend))
        click(s(R.string.vip_family_invite))
        see(s(R.string.vip_family_invited, name(friend)))
        clickInDialog(s(R.string.common_ok))
        see(s(R.string.vip_family_pending))
    }

    /**
     * The host becomes VIP and invites the guest, then the app switches to the guest. The guest's
     * wallet was never credited, so buying is refused; accepting the invitation still makes the
     * guest VIP.
     */
    @Test fun vipNeedsTheBalanceAndAnInvitationIsAccepted() {
        val host = signUp()
        makeVip()
        val guest = signUp()
        signIn(host)
        runBlocking { account.inviteFamily(name(guest)).getOrThrow() }
        signIn(guest)
        compose.setContent { VipScreen() }
        click(s(R.string.vip_get))
        clickInDialog(s(R.string.vip_confirm_action))
        see(s(R.string.vip_insufficient))
        clickInDialog(s(R.string.common_ok))
        click(s(R.string.vip_invitation_accept))
        see(s(R.string.vip_family_accepted))
        assertTrue(backend.account(guest).isVip(System.currentTimeMillis()))
    }
}
