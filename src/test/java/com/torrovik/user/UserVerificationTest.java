/*
 * Tests the ID check asked of an unverified user who picks cash on delivery in the delivery sender
 * form. Each photo slot is filled by tapping it, choosing the camera in the dialog and taking a
 * picture of a given size. Three accepted photos must reach the server under three keys, mark the
 * user verified and show again when the screen is reopened. A 200 by 150 photo is refused before
 * any upload.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalnevan.InputDeliveryInformationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class UserVerificationTest {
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

    /** Delivery, the sender's form (at the phone's location), and cash on delivery, which asks an unverified user for the ID check. */
    private Activity verificationFromTheSenderForm() {
        phone.tap(R.id.button_delivery);
        FragmentActivity delivery = (FragmentActivity) phone.waitForNextScreen(5000);
        phone.idle(1500);
        phone.tap(R.id.deliverySender);
        phone.idle(500);
        ((DialogFragment) delivery.getSupportFragmentManager().findFragmentByTag(InputDeliveryInformationFragment.TAG))
                .getDialog().findViewById(R.id.edtCOD).performClick();
        // Tapping the COD field opens the verification screen because this user is not yet
        // verified.
        Activity verification = phone.waitForNextScreen(3000);
        phone.idle(1000);
        return verification;
    }

    private void photograph(int slot, int width, int height) {
        phone.tap(slot);
        // Tapping the slot opens a dialog; the camera icon starts the capture, and takePhoto
        // supplies a picture of the given width and height.
        phone.dialog().findViewById(R.id.cameraIconImgView).performClick();
        phone.takePhoto(width, height);
    }

    @Test
    public void threeSidesMakeTheUserVerifiedAndShowOnReopening() {
        Activity verification = verificationFromTheSenderForm();
        assertEquals(UserVerificationActivity.class, verification.getClass());
        // an empty slot has no frame; a photo shown gets one
        assertNull(verification.findViewById(R.id.docImgView1).getBackground());

        // Front and back are landscape at 1200 by 800 and the selfie is square at 800 by 800; all
        // three must pass the resolution check.
        photograph(R.id.actionHolder1, 1200, 800);
        photograph(R.id.actionHolder2, 1200, 800);
        photograph(R.id.actionHolder3, 800, 800);

        assertEquals(new HashSet<>(Arrays.asList("image_verify_codfront", "image_verify_codback", "image_verify_codselfie")),
                server.identity().images(userId).keySet());
        // eCodVerified must become Yes once the three images are stored.
        assertEquals("Yes", server.user(userId).optString("eCodVerified"));

        verification.finish();
        phone.waitForNextScreen(1000);
        // Reopening with the same intent must show the three stored photos, each slot with a
        // frame.
        Activity reopened = phone.open(verification.getIntent());
        phone.idle(1500);
        for (int slot : new int[]{R.id.docImgView1, R.id.docImgView2, R.id.docImgView3}) {
            assertNotNull(reopened.findViewById(slot).getBackground());
        }
    }

    @Test
    public void aPhotoBelowTheMinimumResolutionIsRefused() {
        Activity verification = verificationFromTheSenderForm();

        // 200 by 150 is below the minimum, so the app must show message_min_image_res, store no
        // image and never request getUploadIdUrl.
        photograph(R.id.actionHolder1, 200, 150);

        assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains(verification.getString(R.string.message_min_image_res)));
        assertTrue(server.identity().images(userId).isEmpty());
        assertTrue(!server.requests().contains("getUploadIdUrl"));
    }
}
