/*
 * Opens two partner pages from home for a signed-in user. The flight page is a WebView whose URL
 * carries the user's id, phone number and e-mail, and whose totDevice bridge pays through VNPay.
 * The car-rental screen shows the hotline number. The payment check calls the bridge twice: first
 * without a forced success, then after succeedNextPaymentForTest.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.vnpay.authentication.VNP_AuthenticationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PartnerPagesTest {
    private BackendServer server;
    private Phone phone;
    private String userId;

    @Before
    public void openHome() throws Exception {
        server = BackendServer.start();
        userId = RideBookingTest.signedInAtTheLake(server);
        phone = RideBookingTest.homeScreen();
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    /** The flight page pays through VNPay: only a paid answer is handed back to the page. */
    @Test
    public void theFlightPageGetsTheUsersDataAndOnlyAPaidOrderBack() throws Exception {
        phone.tap(R.id.button_airplane);
        Activity flights = phone.waitForNextScreen(5000);
        ShadowWebView page = shadowOf((WebView) flights.findViewById(R.id.web_view));
        assertEquals("https://flights.example/client/index.html?userId=" + userId + "&phone=0912345678&email=minh@example.com",
                page.getLastLoadedUrl());

        Object bridge = page.getJavascriptInterface("totDevice");
        // openUrlVnPay is found by reflection, the way the page's JavaScript reaches it by name;
        // setAccessible lets the call through even when the bridge class isn't public.
        Method payByVnPay = bridge.getClass().getMethod("openUrlVnPay", String.class);
        payByVnPay.setAccessible(true);
        String order = "{\"url\":\"https://pay.vnpay.example/order/VJ1\",\"code\":\"TORROVIK\",\"orderCode\":\"VJ1\"}";
        payByVnPay.invoke(bridge, order);
        // The two waits give the payment flow time to run its screens before the page is checked.
        phone.waitForNextScreen(3000);
        phone.waitForNextScreen(3000);
        // Without a forced success, no JavaScript is evaluated in the page.
        assertNull(page.getLastEvaluatedJavascript());

        VNP_AuthenticationActivity.succeedNextPaymentForTest();
        payByVnPay.invoke(bridge, order);
        phone.waitForNextScreen(3000);
        phone.waitForNextScreen(3000);
        // After a successful payment, the page gets one sendDataFromNative call with the order
        // code VJ1 and the type payment_success.
        assertEquals("javascript: sendDataFromNative('{\"orderCode\":\"VJ1\",\"type\":\"payment_success\"}')", page.getLastEvaluatedJavascript());
    }

    @Test
    public void carRentalShowsTheServersHotline() {
        phone.tap(R.id.button_rent_car);
        Activity rental = phone.waitForNextScreen(5000);
        // The text must hold the hotline number that the server sends.
        assertEquals("Vui lòng gọi tổng đài 02430000001 để đặt thuê xe",
                ((TextView) rental.findViewById(R.id.tv_call_hotLine)).getText().toString());
    }
}
