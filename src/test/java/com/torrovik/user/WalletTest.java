/*
 * Robolectric tests of the wallet screen that is opened from the home tile. Setup seeds the server
 * with two transactions, a top-up of 150000 and a trip payment of −42000, so the wallet must show
 * 108000. The tests cover the history and terms screens, the MoMo top-up checks and the card
 * top-up. In the MoMo test, only the request that AppMoMoLib approves credits the wallet. The card
 * test checks the order the server recorded and the payment page URL loaded in the WebView.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ui.editBox.MaterialEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.Phone;

import vn.momo.momo_partner.AppMoMoLib;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private BackendServer server;
    private Phone phone;
    private String userId;
    private MyWalletActivity wallet;

    /** A user who pays by card and topped the wallet up once opens it from the home tile. */
    @Before
    public void openWallet() throws Exception {
        server = BackendServer.start();
        userId = RideBookingTest.signedInAtTheLake(server);
        server.user(userId).put("APP_PAYMENT_MODE", "Cash-Card");
        // 150000 − 42000 = 108000, the balance expected on the wallet screen.
        server.wallets().addTransaction(userId, 150000, "Nạp tiền qua MoMo 0912345678");
        server.wallets().addTransaction(userId, -42000, "Thanh toán chuyến đi");
        phone = RideBookingTest.homeScreen();
        phone.tap(R.id.ll_taikhoan);
        // The cast fails the test if the tile opens any screen other than the wallet.
        wallet = (MyWalletActivity) phone.waitForNextScreen(5000);
        // Lets the balance request finish before the tests read the screen.
        phone.idle(1500);
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    private String balance() {
        return ((TextView) wallet.findViewById(R.id.walletamountTxt)).getText().toString();
    }

    @Test
    public void theWalletShowsTheServersBalanceHistoryAndTerms() {
        assertEquals("108000", balance());

        phone.tap(R.id.viewTransactionsTxt);
        Activity history = phone.waitForNextScreen(5000);
        phone.idle(1500);
        assertTrue(Phone.texts(history.getWindow().getDecorView()).contains("Thanh toán chuyến đi"));
        assertTrue(Phone.texts(history.getWindow().getDecorView()).contains("Nạp tiền qua MoMo 0912345678"));
        assertEquals("Lịch sử giao dịch", ((TextView) history.findViewById(R.id.titleTxt)).getText().toString());

        phone.tap(R.id.backImgView);
        // The back button finishes the history screen, so waiting brings back the same wallet
        // instance.
        assertEquals(wallet, phone.waitForNextScreen(2000));
        phone.tap(R.id.termsTxt);
        Activity terms = phone.waitForNextScreen(5000);
        phone.idle(1500);
        assertEquals("Điều khoản sử dụng ví", ((TextView) terms.findViewById(R.id.titleTxt)).getText().toString());
    }

    @Test
    public void aMomoTopUpIsCreditedOnlyWhenMomoAnswersPaid() {
        MaterialEditText amount = wallet.findViewById(R.id.rechargeBox);
        phone.tap(R.id.MomoArea);
        // With an empty amount, the field shows an error and no screen opens.
        assertEquals("Vui lòng nhập thông tin này", String.valueOf(amount.getError()));

        phone.type(R.id.rechargeBox, "5000");
        phone.tap(R.id.MomoArea);
        phone.idle(300);
        // 5000 is below the minimum of 10000, so the app shows a dialog instead of opening MoMo.
        assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("Bạn phải nhập số tiền nạp ít nhất là 10000 đ"));
        // The dialog is dismissed so that later dialog checks see only new dialogs.
        phone.dialog().dismiss();

        // an amount with decimals goes to MoMo as typed
        phone.type(R.id.rechargeBox, "10000.5");
        phone.tap(R.id.MomoArea);
        // The first wait follows the app into the MoMo screen, whose "amount" extra must keep the
        // decimal part.
        assertEquals("10000.5", phone.waitForNextScreen(3000).getIntent().getStringExtra("amount"));
        // The second wait runs until the next screen change or dialog. The dialog that follows is
        // then dismissed.
        phone.waitForNextScreen(3000);
        phone.idle(500);
        phone.dialog().dismiss();

        // the MoMo app is handed the server's web address, and the user leaves it without paying
        phone.type(R.id.rechargeBox, "100000");
        phone.tap(R.id.MomoArea);
        Activity momo = phone.waitForNextScreen(3000);
        // The web address handed to MoMo points at the local BackendServer's port.
        assertEquals("http://127.0.0.1:" + BackendServer.PORT + "/momo/payment/request", momo.getIntent().getStringExtra("submitURLWeb"));
        phone.waitForNextScreen(3000);
        phone.idle(500);
        // No MoMo approval was armed, so the app must never send its request on to the server.
        assertFalse(server.requests().contains("sendRequestToMomo"));

        // Arms an approval for the next MoMo request only, so the tap below is the one that gets
        // paid.
        AppMoMoLib.approveNextRequestForTest("0912345678", "momo-token-1");
        phone.dialog().dismiss();
        phone.tap(R.id.MomoArea);
        phone.waitForNextScreen(3000);
        phone.waitForNextScreen(3000);
        phone.idle(1500);
        assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("Nạp tiền thành công 100000 đ."));

        phone.back();
        phone.tap(R.id.ll_taikhoan);
        // The wallet is reopened so the balance is read again from the server: 108000 + 100000 =
        // 208000. The decimal attempt and the attempt left without paying add nothing.
        wallet = (MyWalletActivity) phone.waitForNextScreen(5000);
        phone.idle(1500);
        assertEquals("208000", balance());
    }

    @Test
    public void aCardTopUpOpensThePaymentPageThatTheServerGave() {
        phone.type(R.id.rechargeBox, "200000");
        // Clicks the wallet's atmBtn field directly, not through tap.
        wallet.atmBtn.performClick();
        Activity payment = phone.waitForNextScreen(5000);

        assertEquals(PaymentActivity.class, payment.getClass());
        // The server keeps each card order under its order code. Index 0 holds the user id and
        // index 1 the amount.
        String[] order = server.wallets().cardOrders().get("NL1");
        assertEquals(userId, order[0]);
        assertEquals("200000", order[1]);
        String url = shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a wrong page address is shown when the
        // check fails.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + BackendServer.PORT + "/nganluong/checkout?order_code=NL1&total_amount=200000&return_url="));
    }
}
