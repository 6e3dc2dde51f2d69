package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.common.AppPreferences;
import com.zalnevan.AccountFragment;
import com.zalnevan.HistoryContentFragment;
import com.zenvitor.files.GeneralFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private BackendServer server;
    private Phone phone;
    private Activity home;

    /** A user who signed in on this phone before opens the app again. */
    @Before
    public void openHome() throws Exception {
        server = BackendServer.start();
        String userId = server.addUser("0912345678", "Minh", "Tran", "minh@example.com");
        server.addBanner("Giảm 20% chuyến đầu", "Cho khách mới", "share", "1");
        GeneralFunctions generalFunctions = new GeneralFunctions(RuntimeEnvironment.getApplication());
        generalFunctions.storeData("iMemberId", userId);
        generalFunctions.storeData("User_Profile", server.user(userId).toString());
        AppPreferences.INSTANCE.putString(RuntimeEnvironment.getApplication(), "currentUserToken", "token-from-last-sign-in");

        phone = new Phone();
        phone.launch();
        home = phone.waitForNextScreen(15000);
        phone.idle(1500);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void signedInUserSeesBannersAndSwitchesTabs() {
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(Phone.texts(home.getWindow().getDecorView()).contains("Giảm 20% chuyến đầu"));

        AHBottomNavigation navigation = home.findViewById(R.id.bottom_navigation);
        navigation.setCurrentItem(1);
        phone.idle(300);
        assertTrue(shownFragment() instanceof HistoryContentFragment);
        navigation.setCurrentItem(3);
        phone.idle(300);
        assertTrue(shownFragment() instanceof AccountFragment);
    }

    private Fragment shownFragment() {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
