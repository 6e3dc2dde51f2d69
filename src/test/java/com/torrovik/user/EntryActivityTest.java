/*
 * Drives sign-in from the entry screen under Robolectric against a local BackendServer, with one
 * number typed into the phone field each time. A new number confirmed with the server's SMS code
 * goes through registration to home with its profile stored. A wrong code leaves the user on the
 * code screen and nothing on the server. With the server's OTP channel set to "2", the code sent
 * through PhoneAuthProvider signs a known number straight in.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.auth.PhoneAuthProvider;
import com.ui.MaterialRippleLayout;
import com.zenvitor.files.GeneralFunctions;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    private static final String NUMBER = "0901234567";
    private BackendServer server;
    private Phone phone;

    @Before
    public void openEntry() throws Exception {
        server = BackendServer.start();
        phone = new Phone();
        phone.launch();
        // Waits up to 15 s for the first screen after launch, so each test begins with that screen
        // shown.
        phone.waitForNextScreen(15000);
    }

    private void requestCode() {
        phone.type(R.id.inputPhoneNumber, NUMBER);
        phone.tap(R.id.buttonNext);
        // Shared first step: submitting the number must open ConfirmCodeActivity within 10 s, or
        // the test fails here rather than at a later step.
        assertEquals(ConfirmCodeActivity.class, phone.waitForNextScreen(10000).getClass());
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void newNumberSignsUpWithTheSmsCodeAndReachesHome() {
        requestCode();
        phone.type(R.id.otpView, server.lastSmsCode(NUMBER));
        phone.tap(R.id.next_button);
        // Confirming the code of a new number returns to EntryActivity first, which then opens
        // RegisterActivity, hence two waits.
        assertEquals(EntryActivity.class, phone.waitForNextScreen(10000).getClass());
        Activity register = phone.waitForNextScreen(10000);
        assertEquals(RegisterActivity.class, register.getClass());

        phone.type(R.id.fNameBox, "Lan");
        phone.type(R.id.lNameBoxs, "lan@example.com");
        ((MaterialRippleLayout) register.findViewById(R.id.btn_type2)).getChildView().performClick();
        Activity home = phone.waitForNextScreen(10000);

        assertEquals(HomeActivity.class, home.getClass());
        GeneralFunctions generalFunctions = new GeneralFunctions(home);
        assertTrue(generalFunctions.isUserLoggedIn());
        // The stored member id must be the id the server gave the new number, and the stored
        // profile must hold the typed first name.
        assertEquals(server.userIdByPhone(NUMBER), generalFunctions.getMemberId());
        assertEquals("Lan", GeneralFunctions.getJsonValue("vName", generalFunctions.retrieveValue("User_Profile")));
    }

    @Test
    public void wrongCodeIsRefused() {
        requestCode();
        String code = server.lastSmsCode(NUMBER);
        // Picks a code sure to differ from the one sent: 0000, or 1111 when the real code is 0000.
        phone.type(R.id.otpView, code.equals("0000") ? "1111" : "0000");
        phone.tap(R.id.next_button);
        Activity screen = phone.waitForNextScreen(3000);

        assertEquals(ConfirmCodeActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
        // A refused code must leave neither a token nor an account for the number on the server.
        assertNull(server.tokenOf(NUMBER));
        assertNull(server.userIdByPhone(NUMBER));
    }

    @Test
    public void firebaseCodeSignsInAKnownNumber() {
        String userId = server.addUser(NUMBER, "Lan", "Pham", "");
        // With this channel set, the code is read from PhoneAuthProvider.getSentCode instead of
        // server.lastSmsCode.
        server.setOtpChannel("2");
        phone.type(R.id.inputPhoneNumber, NUMBER);
        phone.tap(R.id.buttonNext);
        // no automatic SMS retrieval: after the 30 s timeout the code screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ConfirmCodeActivity.class, phone.waitForNextScreen(5000).getClass());

        // The code is looked up by the international form of the number: the leading 0 of
        // 0901234567 becomes +84, giving +84901234567.
        phone.type(R.id.otpView, PhoneAuthProvider.getSentCode("+84901234567"));
        phone.tap(R.id.next_button);
        // The first wait takes the screen after the code screen; home comes on the second, and its
        // stored member id must be the known user's.
        phone.waitForNextScreen(5000);
        Activity home = phone.waitForNextScreen(10000);

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(userId, new GeneralFunctions(home).getMemberId());
    }
}
