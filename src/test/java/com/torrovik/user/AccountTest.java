/*
 * Robolectric tests of the account tab. Each starts the backend, signs a user in and opens the
 * home screen on the fourth bottom tab. It then drives the profile, emergency-contact, contact-us
 * and logout flows through the real views. Results are checked both in the backend's stored data
 * and in the texts the screens show.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ui.editBox.MaterialEditText;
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
public class AccountTest {
    private BackendServer server;
    private Phone phone;
    private String userId;
    private Activity home;

    /** The signed-in user opens the account tab. */
    @Before
    public void openAccount() throws Exception {
        server = BackendServer.start();
        userId = RideBookingTest.signedInAtTheLake(server);
        phone = RideBookingTest.homeScreen();
        home = phone.current();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        phone.idle(500);
    }

    @After
    public void stopServer() {
        // Runs after every test, so each test starts with a fresh backend and a freshly launched
        // phone.
        phone.quit();
        BackendServer.stop();
    }

    /** The account menu's entry at the given row (0 the profile, 2 the emergency contacts, 5 contact us). */
    private Activity openMenuEntry(int position) {
        ListView menu = home.findViewById(R.id.menuListView);
        // A null view is enough for this item click; both the position and the id are the row
        // index.
        menu.performItemClick(null, position, position);
        // Returns the screen the click opened, waiting up to three seconds for it.
        return phone.waitForNextScreen(3000);
    }

    @Test
    public void aRenamedUserShowsTheNewNameOnTheAccountTab() throws Exception {
        // the account tab, left for the home tab and opened again
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        phone.idle(500);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        phone.idle(500);
        Activity profile = openMenuEntry(0);
        ((TextView) profile.findViewById(R.id.profileNameTxt)).setText("Minh Anh");
        ((TextView) profile.findViewById(R.id.profileLastNameTxt)).setText("Nguyễn");
        // The idle and the wait let the save request finish and the app return to the account tab
        // before the checks run.
        phone.tap(R.id.saveProfileBtn);
        phone.idle(1000);
        phone.waitForNextScreen(1000);

        assertEquals("Minh Anh", server.user(userId).getString("vName"));
        // The home screen must show the first and last name joined by a single space.
        assertTrue(Phone.texts(home.getWindow().getDecorView()).contains("Minh Anh Nguyễn"));
    }

    @Test
    public void anEmergencyContactIsAddedAndDeleted() throws Exception {
        Activity contacts = openMenuEntry(2);
        phone.idle(1000);
        // btn_type2 is the add button on this screen; on the contact-us screen the same id is the
        // send button.
        phone.tap(R.id.btn_type2);
        phone.pickContact("Lan", "0987654321");
        // The backend holds the picked number as the first emergency contact's vPhone.
        assertEquals("0987654321", server.rides().bookings().trips().emergencyContacts(userId).get(0).getString("vPhone"));

        RecyclerView list = contacts.findViewById(R.id.emeContactRecyclerView);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this the holder lookup below returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        phone.idle(300);
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(1500);
        assertTrue(server.rides().bookings().trips().emergencyContacts(userId).isEmpty());
    }

    @Test
    public void contactUsSendsTheSubjectAndQueryOnlyWhenAQueryIsWritten() {
        Activity contact = openMenuEntry(5);
        phone.tap(R.id.btn_type2);
        // With the query box empty, the send tap only sets an error on that box and nothing
        // reaches the backend.
        assertEquals("Vui lòng nhập thông tin này", String.valueOf(((MaterialEditText) contact.findViewById(R.id.contentBox)).getError()));
        assertTrue(server.contactQueries().isEmpty());

        phone.type(R.id.subjectBox, "Quên đồ trên xe");
        phone.type(R.id.contentBox, "Tôi để quên ô trên chuyến đi sáng nay.");
        phone.tap(R.id.btn_type2);
        phone.idle(1500);
        // Subject and message are stored on the backend exactly as typed.
        assertEquals("Quên đồ trên xe", server.contactQueries().get(0).get("subject"));
        assertEquals("Tôi để quên ô trên chuyến đi sáng nay.", server.contactQueries().get(0).get("message"));
        // A dialog confirms that the query was sent.
        assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("Yêu cầu của bạn đã được gửi."));
    }

    @Test
    public void logoutReturnsToTheEntryScreenWithTheSessionCleared() {
        home.findViewById(R.id.logoutarea).performClick();
        Activity entry = phone.waitForNextScreen(5000);
        // Logout may pass through the launcher screen first, so the loop keeps waiting until a
        // screen of another class appears.
        while (entry instanceof LauncherActivity) {
            entry = phone.waitForNextScreen(5000);
        }
        assertEquals(EntryActivity.class, entry.getClass());
        // After logout, the member id read back from the app's stored values is empty.
        assertEquals("", new GeneralFunctions(RuntimeEnvironment.getApplication()).getMemberId());
    }
}
