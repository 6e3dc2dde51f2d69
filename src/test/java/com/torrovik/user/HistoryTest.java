/*
 * Checks the History tab of the home screen. Setup signs a user in, gives the server three past
 * trips and one booking for a later date, opens home and selects the second bottom-navigation
 * item. One test reads the Past list and opens the newest trip's detail page. The other cancels
 * the booking from the Upcoming page through the reason dialog, then checks the server's booking
 * status and the emptied list.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.adapter.files.BookingAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private BackendServer server;
    private Phone phone;
    private String userId;
    private Activity home;

    /** A user with three rides behind them and one booked for next week opens the History tab. */
    @Before
    public void openHistory() throws Exception {
        server = BackendServer.start();
        // The returned user id is the one the trips and the booking below are tied to.
        userId = RideBookingTest.signedInAtTheLake(server);
        server.rides().bookings().trips().addPastTrip(userId, "Hồ Hoàn Kiếm, Hà Nội", "1 Tràng Tiền, Hà Nội", "31000", "2026-12-01 08:00:00");
        server.rides().bookings().trips().addPastTrip(userId, "1 Tràng Tiền, Hà Nội", "58 Quốc Tử Giám, Hà Nội", "42000", "2026-12-05 18:30:00");
        server.rides().bookings().trips().addPastTrip(userId, "58 Quốc Tử Giám, Hà Nội", "Đồng Xuân, Hà Nội", "36000", "2026-12-10 12:15:00");
        server.rides().bookings().addBooking(userId, "Hồ Hoàn Kiếm, Hà Nội", "Sân bay Nội Bài, Hà Nội", "2026-12-21 06:00:00");
        phone = RideBookingTest.homeScreen();
        home = phone.current();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        phone.idle(1500);
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    /** The trips' list (the Past page) or the bookings' list (the Upcoming page). */
    private RecyclerView shownList(boolean bookings) {
        // Both pages use the myBookingsRecyclerView id, so the adapter type tells them apart: a
        // BookingAdapter marks the Upcoming list. Measuring and laying the list out at 1080 by
        // 1920 gives findViewHolderForAdapterPosition bound rows to return.
        for (android.view.View list : Phone.views(home.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.getId() == R.id.myBookingsRecyclerView && bookings == ((RecyclerView) list).getAdapter() instanceof BookingAdapter) {
                list.measure(1080, 1920);
                list.layout(0, 0, 1080, 1920);
                return (RecyclerView) list;
            }
        }
        // Reached when no list in the view tree has that id and that kind of adapter.
        throw new AssertionError("no list on view");
    }

    @Test
    public void pastTripsListAndOneOpensWithItsFare() {
        RecyclerView trips = shownList(false);
        // All three past trips from setup must be listed.
        assertEquals(3, trips.getAdapter().getItemCount());
        List<String> shown = Phone.texts(trips);
        assertTrue(shown.contains("Đồng Xuân, Hà Nội"));

        // the newest first: the ride to Đồng Xuân
        trips.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = phone.waitForNextScreen(3000);
        assertEquals(HistoryDetailActivity.class, detail.getClass());
        List<String> texts = Phone.texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("Đồng Xuân, Hà Nội"));
        // The fare 36000 from setup is shown with a dot as the thousands separator and the đ sign.
        assertTrue(texts.contains("36.000 đ"));
        // A past trip offers neither a cancel button nor the transportContract view.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.cancelTripButton).getVisibility());
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.transportContract).getVisibility());
    }

    @Test
    public void anUpcomingBookingIsCancelledWithAReason() throws Exception {
        ((ViewPager) home.findViewById(R.id.appLogin_view_pager)).setCurrentItem(1);
        phone.idle(1500);
        RecyclerView bookings = shownList(true);
        assertEquals(1, bookings.getAdapter().getItemCount());

        android.view.View cancel = bookings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancelBookingArea);
        assertTrue(cancel.isShown());
        cancel.performClick();
        AlertDialog reason = (AlertDialog) phone.dialog();
        // A first confirm with an empty reason must leave the dialog open; only after text is
        // entered does the second confirm go through.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(reason.isShowing());
        ((EditText) reason.findViewById(R.id.edt_input)).setText("Đổi lịch bay");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(1500);

        // The server's booking status becomes Cancel, and reading the list again finds it empty.
        assertEquals("Cancel", server.rides().bookings().bookings(userId).get(0).getString("eStatus"));
        assertEquals(0, shownList(true).getAdapter().getItemCount());
    }
}
