/*
 * Robolectric tests of booking a ride. Setup starts the backend with a signed-in user and two
 * known places, then opens the home screen. Static helpers, which the other test classes reuse,
 * sign the user in, open the home screen, and drive a home tile through the ride screen and its
 * destination search to the fare panel. The tests cover a promo offer and cancelling, a promo
 * removed before it is accepted, a surge price for another vehicle type, a destination chosen by
 * map pin or from a saved profile place, and booking for later.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.BackendServer;
import standin.Phone;
import standin.ShadowMaps;

@RunWith(RobolectricTestRunner.class)
public class RideBookingTest {
    private BackendServer server;
    private Phone phone;
    private String userId;

    /** A signed-in user in central Hanoi opens the app; the server knows a few places nearby. */
    @Before
    public void openHome() throws Exception {
        server = BackendServer.start();
        userId = signedInAtTheLake(server);
        phone = homeScreen();
    }

    /** A user signed in on this phone before; the server knows the lake and the Opera House. */
    static String signedInAtTheLake(BackendServer server) {
        // The other test classes' setups use this too; it returns the new user's id.
        String userId = server.addUser("0912345678", "Minh", "Tran", "minh@example.com");
        server.rides().addPlace("Hồ Hoàn Kiếm", "Hồ Hoàn Kiếm, Hoàn Kiếm, Hà Nội, Việt Nam", "Hà Nội", 21.0285, 105.8542);
        server.rides().addPlace("Nhà hát Lớn Hà Nội", "1 Tràng Tiền, Hoàn Kiếm, Hà Nội, Việt Nam", "Hà Nội", 21.0245, 105.8575);
        // Stores the sign-in with the profile JSON as the backend holds it now, so a later change
        // to the profile needs another call.
        Phone.signedInBefore(userId, server.user(userId).toString());
        return userId;
    }

    /** The app opened from the launcher, up to the home screen. */
    static Phone homeScreen() {
        Phone phone = new Phone();
        phone.launch();
        // Waits for the launcher to hand over to the home screen, then lets that screen settle for
        // a second.
        phone.waitForNextScreen(15000);
        phone.idle(1000);
        return phone;
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    /** From the home tile to the fare of a ride to the Opera House, found by search. */
    private MainActivity rideToTheOperaHouse(int tile) {
        return rideToTheOperaHouse(phone, tile);
    }

    /** The same from any test: the server must hold the Opera House as a place. */
    static MainActivity rideToTheOperaHouse(Phone phone, int tile) {
        MainActivity main = rideScreenWithItsSearchOpen(phone, tile);
        Activity search = phone.current();
        // A partial search text; the backend's results must then list the Opera House first.
        phone.type(R.id.edt_destination, "Nhà hát lớn");
        phone.idle(2000);
        RecyclerView places = search.findViewById(R.id.list_search);
        // The results list is laid out so that the holder at position 0 exists to be clicked.
        places.measure(1080, 1920);
        places.layout(0, 0, 1080, 1920);
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a result returns to the ride screen, which then loads the route and the fare.
        phone.waitForNextScreen(3000);
        phone.idle(2000);
        return main;
    }

    /** From the home tile to the ride screen, whose destination search is then on view. */
    private static MainActivity rideScreenWithItsSearchOpen(Phone phone, int tile) {
        // Both the car tile and the reserve tile lead to MainActivity.
        phone.tap(tile);
        MainActivity main = (MainActivity) phone.waitForNextScreen(5000);
        phone.idle(1500);
        // Tapping the destination field opens the search screen, which is left as the current
        // screen.
        phone.tap(R.id.tv_destination);
        phone.waitForNextScreen(3000);
        return main;
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The fare panel on view, at the server's GoCar 4 chỗ fare to the Opera House. */
    private static void assertCarFareToTheOperaHouse(MainActivity main) {
        assertEquals("GoCar 4 chỗ", shown(main, R.id.tv_vehicle_type));
        // 31000 is the fare with no promo applied.
        assertEquals("31000", shown(main, R.id.tv_money));
    }

    /** Taps book now: after its three-second countdown the request reaches the server, and the app takes the answer. */
    static void bookNow(Phone phone, BackendServer server, String userId) {
        phone.tap(R.id.button_book_now);
        // The wait covers the three-second countdown, polling for up to 15 seconds until the
        // backend holds the open request.
        phone.idleUntil(() -> server.rides().bookings().openRequest(userId) != null, 15000);
        phone.idle(1000);
    }

    private void answer(int button) {
        ((AlertDialog) phone.dialog()).getButton(button).performClick();
        phone.idle(1500);
    }

    @Test
    public void carRideWithThePromoOfferIsRequestedAndCancelled() throws Exception {
        // A 20% percentage code, offered to the user once the fare is shown.
        server.rides().bookings().addPromoCode("GIAM20", "percentage", "20");
        MainActivity main = rideToTheOperaHouse(R.id.button_car);

        List<Polyline> lines = ShadowMaps.of(main.getMap()).polylines();
        // The newest polyline is the route, and its last point must be the Opera House's
        // coordinates as stored on the backend.
        List<LatLng> route = lines.get(lines.size() - 1).getPoints();
        assertEquals(new LatLng(21.0245, 105.8575), route.get(route.size() - 1));
        assertEquals("GoCar 4 chỗ", shown(main, R.id.tv_vehicle_type));
        // 561 m in 81 s at 25,000 + 9,500 a km + 400 a minute, rounded to 1,000 dong, then less the 20% offered and accepted
        answer(DialogInterface.BUTTON_POSITIVE);
        // Worked out: 25,000 + 9,500 × 0.561 + 400 × 81 / 60 = 30,869.5, shown as 31,000. Taking
        // 20% off gives 24,800, and the panel is expected to show 25,000, with the old fare beside
        // it.
        assertEquals("25000", shown(main, R.id.tv_money));
        assertEquals("31000", shown(main, R.id.tv_money_old));

        // The option button opens a note dialog; the confirmed note is sent with the request as
        // noteToDriver.
        phone.tap(R.id.button_option);
        View note = phone.dialog().getWindow().getDecorView();
        ((TextView) note.findViewById(R.id.edt_input)).setText("Đón ở cổng chính");
        note.findViewById(R.id.button_confirm).performClick();
        bookNow(phone, server, userId);
        JSONObject request = server.rides().bookings().openRequest(userId);
        assertEquals("Đón ở cổng chính", request.getString("noteToDriver"));
        assertNotNull(request);
        // Type 2 is GoCar 4 chỗ, the type the car tile opens on, and the fare sent is the
        // discounted one.
        assertEquals("2", request.getString("SelectedCarTypeID"));
        assertEquals("1 Tràng Tiền, Hoàn Kiếm, Hà Nội, Việt Nam", request.getString("DestAddress"));
        assertEquals("25000", request.getString("total_fare"));

        // Back on an open request asks whether to cancel; confirming removes the request from the
        // backend.
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(server.rides().bookings().openRequest(userId));
    }

    @Test
    public void aPromoCodeTheServerNoLongerHoldsIsRefused() {
        server.rides().bookings().addPromoCode("GIAM20", "percentage", "20");
        MainActivity main = rideToTheOperaHouse(R.id.button_car);
        // The code is removed after the fare appears but before the offer is accepted, so the
        // check on accepting refuses it.
        server.rides().bookings().removePromoCode("GIAM20");

        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("Mã khuyến mãi không hợp lệ."));
        // With the code refused, the fare stays without a discount.
        assertEquals("31000", shown(main, R.id.tv_money));
    }

    @Test
    public void theRequestForAnotherVehicleTypeWaitsForTheSurgeToBeAccepted() {
        // A surge multiplier of 1.5 is set for vehicle type 3 only.
        server.rides().bookings().setSurge("3", "1.5");
        MainActivity main = rideToTheOperaHouse(R.id.button_car);

        // Tapping the ride panel opens the vehicle type dialog, where row 1 of the list is GoCar 7
        // chỗ.
        phone.tap(R.id.ride_content);
        DialogFragment types = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("car-type-dialog");
        RecyclerView list = types.getDialog().findViewById(R.id.recycler_view);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        phone.idle(500);
        assertEquals("GoCar 7 chỗ", shown(main, R.id.tv_vehicle_type));

        phone.tap(R.id.button_book_now);
        phone.idleUntil(() -> phone.dialog() != null && Phone.texts(phone.dialog().getWindow().getDecorView()).contains("Giá cước đang tăng do nhu cầu cao."), 15000);
        // Booking waits on the surge alert, so no open request exists until the new price is
        // accepted.
        assertNull(server.rides().bookings().openRequest(userId));
        View surge = phone.dialog().getWindow().getDecorView();
        assertTrue(Phone.texts(surge).contains("Giá cước đang tăng do nhu cầu cao."));
        // The accept button is found by its label among the alert's buttons.
        for (View button : Phone.views(surge, Button.class)) {
            if ("Đồng ý giá mới".contentEquals(((Button) button).getText())) {
                button.performClick();
            }
        }
        phone.idle(1500);
        // Once the new price is accepted, the request carries vehicle type 3.
        assertEquals("3", server.rides().bookings().openRequest(userId).optString("SelectedCarTypeID"));
    }

    @Test
    public void aDestinationPickedOnTheMapTakesTheAddressUnderThePin() {
        MainActivity main = rideScreenWithItsSearchOpen(phone, R.id.button_car);
        Activity search = phone.current();
        // Focus is on the destination field, so the pin sets the destination rather than the
        // pickup.
        search.findViewById(R.id.edt_destination).requestFocus();
        phone.tap(R.id.chooseByPin);
        phone.waitForNextScreen(3000);

        // The pin is dragged to a point 0.0001 degrees from the Opera House in each axis, and the
        // address found for it must be the Opera House's.
        ShadowMaps.of(main.getMap()).dragTo(new LatLng(21.0246, 105.8574));
        phone.idle(300);
        phone.tap(R.id.button_confirm);
        phone.idle(1500);

        assertEquals("1 Tràng Tiền, Hoàn Kiếm, Hà Nội, Việt Nam", main.getDestAddress());
        // the fare panel takes the input's place and opens on the server's fare to the pin
        assertCarFareToTheOperaHouse(main);
    }

    @Test
    public void aSavedPlaceOfTheProfileShowsInTheSearchAndOpensTheFare() throws Exception {
        // Adds a first saved address to the profile, then stores the sign-in again so the phone
        // holds the changed profile.
        server.user(userId).put("address1", "Nhà hát Lớn Hà Nội, 1 Tràng Tiền").put("latAddress1", "21.0245").put("longAddress1", "105.8575");
        Phone.signedInBefore(userId, server.user(userId).toString());
        MainActivity main = rideScreenWithItsSearchOpen(phone, R.id.button_car);
        Activity search = phone.current();
        assertTrue(search.findViewById(R.id.addressArea1).isShown());
        // The search screen shows the part of the saved address before the comma as its main line.
        assertEquals("Nhà hát Lớn Hà Nội", shown(search, R.id.mainAddress1));
        // Back closes the search and returns to the ride screen.
        search.onBackPressed();
        phone.waitForNextScreen(2000);

        // the shortcut of the ride screen takes the same place
        phone.tap(R.id.tv_scroll_item1);
        phone.idle(2000);
        // The shortcut takes the whole saved address, comma included.
        assertEquals("Nhà hát Lớn Hà Nội, 1 Tràng Tiền", main.getDestAddress());
        assertCarFareToTheOperaHouse(main);
    }

    @Test
    public void theReserveTileBooksTheRideForLater() throws Exception {
        // The reserve tile leads to the same ride screen, but booking there is for a later time.
        MainActivity main = rideToTheOperaHouse(R.id.button_reserve_car);

        phone.tap(R.id.button_book_now);
        DialogFragment timePicker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SelectBookingTimeBottomSheetFragment");
        // The sheet's button confirms the time it shows.
        timePicker.getDialog().findViewById(R.id.button).performClick();
        phone.idle(2000);

        // A reserved ride is stored as one booking of vehicle type 2 and opens no immediate
        // request.
        List<JSONObject> bookings = server.rides().bookings().bookings(userId);
        assertEquals(1, bookings.size());
        assertEquals("2", bookings.get(0).getString("iVehicleTypeId"));
        assertNull(server.rides().bookings().openRequest(userId));

        // closing the confirmation leads home, where the upcoming bookings list it
        phone.dialog().findViewById(R.id.closeBtn).performClick();
        Activity home = phone.waitForNextScreen(3000);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        phone.idle(500);
        ((ViewPager) home.findViewById(R.id.appLogin_view_pager)).setCurrentItem(1);
        phone.idle(2000);
        assertTrue(Phone.texts(home.getWindow().getDecorView()).contains("1 Tràng Tiền, Hoàn Kiếm, Hà Nội, Việt Nam"));
    }
}
