/*
 * Robolectric tests of the home screen for a user already signed in on the phone. Setup adds a
 * user and a banner to the backend, stores the sign-in, launches the app and waits for the first
 * screen. The tests check the banner text and which fragment each bottom tab puts in the content
 * frame. They also check that feedback written in the rating dialog reaches the backend as a
 * contact query.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.zalnevan.AccountFragment;
import com.zalnevan.HistoryContentFragment;
import com.zalnevan.NotifiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // Stores the user id and profile JSON on the phone as if the user had signed in before.
        Phone.signedInBefore(userId, server.user(userId).toString());

        phone = new Phone();
        phone.launch();
        // Waits up to 15 seconds for the launcher to hand over to the next screen.
        home = phone.waitForNextScreen(15000);
        phone.idle(1500);
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    @Test
    public void signedInUserSeesBannersAndSwitchesTabs() {
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(Phone.texts(home.getWindow().getDecorView()).contains("Giảm 20% chuyến đầu"));

        AHBottomNavigation navigation = home.findViewById(R.id.bottom_navigation);
        // Tabs 1, 2 and 3 show the history, notifications and account fragments, in that order.
        navigation.setCurrentItem(1);
        phone.idle(300);
        assertTrue(shownFragment() instanceof HistoryContentFragment);
        navigation.setCurrentItem(2);
        phone.idle(300);
        assertTrue(shownFragment() instanceof NotifiFragment);
        navigation.setCurrentItem(3);
        phone.idle(300);
        assertTrue(shownFragment() instanceof AccountFragment);
    }

    @Test
    public void feedbackFromTheRatingFallbackReachesTheServer() {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        phone.idle(300);
        ListView menu = shownFragment().getView().findViewById(R.id.menuListView);
        // Row 4 of the account menu opens the rating dialog.
        menu.performItemClick(null, 4, 4);
        phone.idle(1000);
        // the fallback opens once
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof RatingDialog && dialog.isShowing()).count());
        View rating = phone.dialog().getWindow().getDecorView();

        // Only the first rating bar and the first edit text found in the dialog's view tree are
        // used.
        first(rating, RatingBar.class).setRating(2f);
        first(rating, EditText.class).setText("Tài xế đến trễ");
        for (View button : Phone.views(rating, Button.class)) {
            // Only the shown button whose text equals the rating_submit string is clicked, so
            // hidden buttons and other labels are skipped.
            if (button.isShown() && home.getString(R.string.rating_submit).equals(((Button) button).getText().toString())) {
                button.performClick();
            }
        }
        phone.idle(2000);

        // Exactly one contact query must arrive, with the typed text as its message.
        assertEquals(1, server.contactQueries().size());
        assertEquals("Tài xế đến trễ", server.contactQueries().get(0).get("message"));
    }

    private Fragment shownFragment() {
        // The tab fragments are placed in the frame with the id content.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Throws if the view tree holds no view of the requested type.
        return type.cast(Phone.views(root, type).get(0));
    }
}
