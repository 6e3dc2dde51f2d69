/*
 * Robolectric tests of the app's start. They check where the launcher leads and what it stores.
 * They also check which alert it shows when the backend, the network or GPS is unavailable. Each
 * test starts or stops the backend itself before launching.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.App;
import com.common.AppConstants;
import com.zenvitor.files.GeneralFunctions;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @After
    public void stopServer() {
        // Only the backend is stopped here, since each test creates its own phone.
        BackendServer.stop();
    }

    @Test
    public void loggedOutStartStoresConfigAndOpensEntry() throws Exception {
        BackendServer.start();
        Phone phone = new Phone();
        phone.launch();

        Activity screen = phone.waitForNextScreen(15000);

        assertEquals(EntryActivity.class, screen.getClass());
        GeneralFunctions generalFunctions = new GeneralFunctions(screen);
        // The language code and the labels fetched at start are stored, and the config JSON is
        // also kept in App.configJson.
        assertEquals("vi", generalFunctions.retrieveValue(AppConstants.languageCodeKey));
        assertTrue(generalFunctions.retrieveValue(AppConstants.languageLabelsKey).contains("LBL_PLACE_API"));
        assertTrue(App.configJson.contains("LBL_PLACE_API"));
    }

    @Test
    public void unreachableServerShowsRetryAlert() {
        // The backend is stopped before launch, so the start request gets no answer.
        BackendServer.stop();
        Phone phone = new Phone();
        phone.launch();

        Activity screen = phone.waitForNextScreen(15000);

        // With no answer, the launcher stays on screen and shows a retry alert.
        assertEquals(LauncherActivity.class, screen.getClass());
        Dialog alert = phone.dialog();
        assertNotNull(alert);
        assertTrue(Phone.texts(alert.getWindow().getDecorView()).contains("Vui lòng thử lại."));
    }

    @Test
    public void aSignedInUserStaysSignedInWhenTheServerCannotBeReached() throws Exception {
        // The sign-in is stored while the backend runs; the backend is then stopped before launch.
        RideBookingTest.signedInAtTheLake(BackendServer.start());
        BackendServer.stop();
        Phone phone = new Phone();
        phone.launch();
        phone.waitForNextScreen(15000);

        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(3000);

        assertTrue(new GeneralFunctions(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("Vui lòng thử lại."));
    }

    @Test
    public void theFirstFailingCheckDecidesTheAlert() {
        Phone phone = new Phone();
        Context app = RuntimeEnvironment.getApplication();
        // No active network and GPS turned off, so two checks fail at the same time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone.launch();
        phone.idle(300);

        // network is checked before GPS
        List<String> alert = Phone.texts(phone.dialog().getWindow().getDecorView());
        assertTrue(alert.contains("Xin vui lòng kiểm tra kết nối Internet của bạn."));
    }
}
