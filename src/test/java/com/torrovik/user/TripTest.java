/*
 * Follows a booked car ride through the driver's later steps. Before each test a BackendServer is
 * started, a user is signed in, and a car ride to the Opera House is set up and booked through
 * RideBookingTest. TripDesk returns each trip step as a message that push feeds to the phone, and
 * its lookups read back what the app sent. The tests cover an accepted ride through chat to
 * rating, the SOS alert, and cancelling with a reason.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.BackendServer;
import standin.Phone;
import standin.TripDesk;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private BackendServer server;
    private Phone phone;
    private String userId;
    private TripDesk driver;
    private MainActivity main;

    /** A signed-in user has requested a car to the Opera House. */
    @Before
    public void requestARide() throws Exception {
        server = BackendServer.start();
        userId = RideBookingTest.signedInAtTheLake(server);
        // The trip desk is kept for building driver pushes and for reading back trips, messages,
        // ratings and alerts.
        driver = server.rides().bookings().trips();
        phone = RideBookingTest.homeScreen();
        main = RideBookingTest.rideToTheOperaHouse(phone, R.id.button_car);
        // Booking before each test leaves a trip request for driver.accept to answer.
        RideBookingTest.bookNow(phone, server, userId);
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    /** FCM delivers what the server pushed. */
    private void push(String message) {
        // The text goes in as the push's "message" entry. The 1500 ms idle afterwards lets the
        // screen react before the caller asserts.
        phone.receivePush(Collections.singletonMap("message", message));
        phone.idle(1500);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Button button(View root, String text) {
        for (View button : Phone.views(root, Button.class)) {
            // contentEquals compares the String with the button's CharSequence text. The first
            // match in view order is returned, and no match fails the test with the missing text
            // named.
            if (text.contentEquals(((Button) button).getText())) {
                return (Button) button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void theAcceptedRideRunsThroughChatToTheRating() throws Exception {
        // The accept push must fill the driver card with name, plate and car type.
        push(driver.accept(userId));
        assertEquals("Minh Lê", shown(main, R.id.driver_name));
        assertEquals("30A-111.22", shown(main, R.id.numberPlate_txt));
        assertEquals("(GoCar 4 chỗ)", shown(main, R.id.driver_car_type));
        // After acceptance the server must hold a location for the passenger.
        assertNotNull(driver.passengerLocation(userId));
        // Chat messages are read back from the server under this trip id.
        String tripId = driver.trip(userId).getString("iTripId");

        phone.tap(R.id.button_message);
        Activity chat = phone.waitForNextScreen(3000);
        MessageInput input = chat.findViewById(R.id.input);
        // two messages sent before the chat has found its conversation
        for (String text : new String[] {"Tôi đứng ở cổng chính", "Áo xanh"}) {
            input.getInputEditText().setText(text);
            input.getButton().performClick();
        }
        // Gives the two sent messages time to reach the server before the driver's reply is
        // pushed.
        phone.idle(1500);
        push(driver.driverSays(userId, "Tôi đến trong 2 phút"));
        List<String> sent = new ArrayList<>();
        for (JSONObject message : driver.messages(tripId)) {
            sent.add(message.getString("tMessage"));
        }
        // At least the first message, sent before the chat had found its conversation, must be
        // stored for the trip.
        assertTrue(sent.contains("Tôi đứng ở cổng chính"));
        // The driver's message must appear once in the chat, not twice.
        assertEquals(1, Collections.frequency(Phone.texts(chat.getWindow().getDecorView()), "Tôi đến trong 2 phút"));
        chat.onBackPressed();
        phone.waitForNextScreen(2000);
        // the closed chat takes no more messages
        int shown = ((MesDetailActivity) chat).getMessagesAdapter().getItemCount();
        push(driver.driverSays(userId, "Tôi tới rồi"));
        assertEquals(shown, ((MesDetailActivity) chat).getMessagesAdapter().getItemCount());

        // Arrival, start and finish pushes, in that order, must end on the rating screen within
        // 5000 ms.
        push(driver.arrive(userId));
        push(driver.start(userId));
        push(driver.finish(userId));
        Activity rating = phone.waitForNextScreen(5000);
        assertEquals(RatingActivity.class, rating.getClass());
        View screen = rating.getWindow().getDecorView();
        ((RatingBar) Phone.views(screen, RatingBar.class).get(0)).setRating(4f);
        ((EditText) Phone.views(screen, EditText.class).get(0)).setText("Tài xế thân thiện");
        // Four stars and a comment are entered in the first rating bar and the first text field,
        // then sent.
        button(screen, "Gửi đánh giá").performClick();
        Activity home = phone.waitForNextScreen(3000);

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(1, driver.ratings().size());
        // Back on the home screen, the server holds one rating, stored as the string "4".
        assertEquals("4", driver.ratings().get(0).getString("rating"));
    }

    @Test
    public void sosAlertsTheEmergencyContactsOfTheTrip() throws Exception {
        // The contact is on file before acceptance, so it belongs to the trip when the alert is
        // sent.
        driver.addEmergencyContact(userId, "Lan", "0987654321");
        push(driver.accept(userId));

        phone.tap(R.id.emeTapImgView);
        Activity sos = phone.waitForNextScreen(3000);
        button(sos.getWindow().getDecorView(), "Gửi cảnh báo").performClick();
        phone.idle(1500);

        assertEquals(1, driver.alerts().size());
        // Exactly one alert is stored, and it carries the running trip's id.
        assertEquals(driver.trip(userId).getString("iTripId"), driver.alerts().get(0).getString("iTripId"));
    }

    @Test
    public void aTripCancelledWithAReasonIsCancelledOnTheServer() throws Exception {
        push(driver.accept(userId));
        // The share button opens the trip's detail screen, which must show the driver's name and
        // the destination address.
        phone.tap(R.id.button_share);
        Activity detail = phone.waitForNextScreen(3000);
        assertEquals(HistoryDetailActivity.class, detail.getClass());
        assertEquals("Minh Lê", shown(detail, R.id.driver_name));
        assertEquals("1 Tràng Tiền, Hoàn Kiếm, Hà Nội, Việt Nam", shown(detail, R.id.destAddressTxt));
        detail.finish();
        phone.waitForNextScreen(1000);

        phone.tap(R.id.button_cancel);
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(300);
        View reasons = phone.dialog().getWindow().getDecorView();
        ((RadioButton) Phone.views(reasons, RadioButton.class).get(1)).setChecked(true);
        button(reasons, "Gửi").performClick();
        phone.idle(1500);

        JSONObject trip = driver.trip(userId);
        assertEquals("Canceled", trip.getString("iActive"));
        assertEquals("Tôi muốn đổi điểm đón", trip.getString("vCancelReason"));
    }
}
