/*
 * Drives the delivery screen end to end on Robolectric against a BackendServer. Before each test a
 * user is signed in through RideBookingTest, two searchable places are added, and the home
 * screen's delivery button opens DeliveryActivity. addReceiver adds one receiver: it picks the
 * first place-search result, then fills the InputDeliveryInformationFragment dialog, using
 * pickFromSheet for the goods type and weight sheets. One test reorders, routes, requests and
 * cancels a three-stop delivery; the other checks how the receiver form handles a missing phone
 * and the COD field.
 */
package com.torrovik.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.model.DeliveryInfoInput;
import com.ui.editBox.MaterialEditText;
import com.zalnevan.InputDeliveryInformationFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.BackendServer;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    private BackendServer server;
    private Phone phone;
    private String userId;
    private DeliveryActivity delivery;

    @Before
    public void openDelivery() throws Exception {
        // A new server is started for each test, so receivers, requests and deliveries from one
        // test never reach the next. The places are added before the phone opens, since the search
        // in addReceiver looks them up on this server.
        server = BackendServer.start();
        // The returned id is the key for reading this user's delivery and request state back from
        // the server.
        userId = RideBookingTest.signedInAtTheLake(server);
        server.rides().addPlace("Văn Miếu Quốc Tử Giám", "58 Quốc Tử Giám, Đống Đa, Hà Nội, Việt Nam", "Hà Nội", 21.0277, 105.8355);
        server.rides().addPlace("Chợ Đồng Xuân", "Đồng Xuân, Hoàn Kiếm, Hà Nội, Việt Nam", "Hà Nội", 21.0381, 105.8497);
        phone = RideBookingTest.homeScreen();
        phone.tap(R.id.button_delivery);
        // The cast throws ClassCastException if the tapped button opens any other screen.
        delivery = (DeliveryActivity) phone.waitForNextScreen(5000);
        phone.idle(2000);
    }

    @After
    public void stopServer() {
        phone.quit();
        BackendServer.stop();
    }

    /** The receiver form: the place found by search, the name, phone, goods type and weight. */
    private void addReceiver(String name, String phoneNumber, String place) {
        RecyclerView receivers = delivery.findViewById(R.id.rvReceivers);
        // While optionAddReceiver is not shown, the receiver is added by clicking row 0 of the
        // list; once it is shown, later calls use the option.
        if (!delivery.findViewById(R.id.optionAddReceiver).isShown()) {
            // the first receiver goes in the list's empty row
            receivers.measure(1080, 1920);
            // RecyclerView creates view holders only for rows it has laid out. Without this fixed
            // 1080 by 1920 layout, findViewHolderForAdapterPosition(0) returns null and the click
            // throws.
            receivers.layout(0, 0, 1080, 1920);
            receivers.findViewHolderForAdapterPosition(0).itemView.performClick();
        } else {
            phone.tap(R.id.optionAddReceiver);
        }
        Activity search = phone.waitForNextScreen(3000);
        // Only the first search result is clicked, so the typed text must put the wanted place at
        // the top of the results.
        phone.type(R.id.edt_destination, place);
        phone.idle(2000);
        RecyclerView places = search.findViewById(R.id.list_search);
        places.measure(1080, 1920);
        places.layout(0, 0, 1080, 1920);
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.waitForNextScreen(3000);
        // Picking a place returns to the delivery screen. There the receiver form is the dialog of
        // the fragment found by InputDeliveryInformationFragment.TAG, and its fields are read from
        // the dialog's decor view.
        View form = ((DialogFragment) delivery.getSupportFragmentManager().findFragmentByTag(InputDeliveryInformationFragment.TAG)).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.edtName)).setText(name);
        ((EditText) form.findViewById(R.id.edtPhone)).setText(phoneNumber);
        form.findViewById(R.id.selectCategory).performClick();
        pickFromSheet(0);
        form.findViewById(R.id.selectWeight).performClick();
        // Takes row 2 of the weight sheet. The first test expects every requested stop to carry
        // weight "2kg", so it relies on that row giving 2kg.
        pickFromSheet(2);
        // With an empty phone the form stays open and shows an error, as the second test checks
        // after this returns.
        form.findViewById(R.id.btnContinue).performClick();
        phone.idle(1500);
    }

    private void pickFromSheet(int position) {
        ListView list = phone.dialog().findViewById(R.id.listViewWeight);
        // The sheet's list has not been laid out, so the row view is built straight from its
        // adapter. The position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        phone.idle(200);
    }

    @Test
    public void threeStopsAreOrderedPricedRequestedAndCancelled() throws Exception {
        // The first receiver goes in through the list's row 0, and the other two through
        // optionAddReceiver.
        addReceiver("Lan", "0987654321", "Nhà hát lớn");
        addReceiver("Hùng", "0987654322", "Văn Miếu");
        addReceiver("Mai", "0987654323", "Chợ Đồng Xuân");

        // in sort mode the first receiver is dragged two rows down, one row at a time, as the
        // drag helper reports each step from the dragged row's holder
        phone.tap(R.id.optionSort);
        RecyclerView list = delivery.findViewById(R.id.rvReceivers);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // getAdapterPosition follows the dragged holder, so the two calls are onMove(0, 1) and
        // then onMove(1, 2). This takes the first receiver from index 0 to 2 and shifts the second
        // and third up to 0 and 1.
        for (int step = 0; step < 2; step++) {
            delivery.receiversAdapter.onMove(dragged.getAdapterPosition(), dragged.getAdapterPosition() + 1);
        }
        phone.tap(R.id.optionDone);
        assertEquals(Arrays.asList("Hùng", "Mai", "Lan"), Arrays.asList(delivery.receivers.get(0).getName(),
                delivery.receivers.get(1).getName(), delivery.receivers.get(2).getName()));

        phone.tap(R.id.optimizeRoute);
        // The do-while idles at least once before checking, so the progress view has time to
        // appear. The loop has no time limit and ends only when that view is hidden.
        do {
            phone.idle(500);
        } while (delivery.findViewById(R.id.optimizeRouteProgress).isShown());

        List<Integer> order = new ArrayList<>();
        for (DeliveryInfoInput receiver : delivery.receivers) {
            order.add(receiver.getRouteOrder());
        }
        // After route optimization, each receiver's route order equals its index in the reordered
        // list.
        assertEquals(Arrays.asList(0, 1, 2), order);

        phone.tap(R.id.btnRequest);
        // Waits up to 15000 ms for the server to hold an open delivery for this user, then one
        // more second before reading its stops.
        phone.idleUntil(() -> server.rides().bookings().deliveries().openDelivery(userId) != null, 15000);
        phone.idle(1000);
        List<String> stops = new ArrayList<>();
        for (JSONObject stop : server.rides().bookings().deliveries().stops(userId)) {
            stops.add(stop.getString("name"));
            assertEquals("2kg", stop.getString("weight"));
        }
        List<String> shown = new ArrayList<>();
        for (DeliveryInfoInput receiver : delivery.receivers) {
            shown.add(receiver.getName());
        }
        // The server's stops must follow the on-screen order. The set check below also fails if
        // both lists are empty or if either lacks one of the three receivers.
        assertEquals(shown, stops);
        assertEquals(new HashSet<>(Arrays.asList("Lan", "Hùng", "Mai")), new HashSet<>(stops));
        JSONObject request = server.rides().bookings().deliveries().openDelivery(userId);
        // The fare shown on screen must match the request's total_fare string exactly, formatting
        // included.
        assertEquals(((TextView) delivery.findViewById(R.id.newPrice)).getText().toString(), request.getString("total_fare"));

        delivery.onBackPressed();
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(1500);
        assertNull(server.rides().bookings().openRequest(userId));
    }

    @Test
    public void aReceiverWithoutAPhoneIsRefusedAndCodWaitsForVerification() {
        addReceiver("Lan", "", "Nhà hát lớn");

        View form = ((DialogFragment) delivery.getSupportFragmentManager().findFragmentByTag(InputDeliveryInformationFragment.TAG))
                .getDialog().getWindow().getDecorView();
        // The form is still open, and the phone field carries the required-field error text.
        assertEquals("Vui lòng nhập thông tin này", ((MaterialEditText) form.findViewById(R.id.edtPhone)).getError().toString());
        form.findViewById(R.id.edtCOD).performClick();
        // Robolectric records a started activity instead of showing it. The COD click is therefore
        // checked through the intent it started, which must name the user verification screen.
        assertEquals(UserVerificationActivity.class.getName(), shadowOf(delivery).getNextStartedActivity().getComponent().getClassName());
        // an amount past the int range is held at the 500,000 limit
        ((EditText) form.findViewById(R.id.edtCOD)).setText("12345678901");
        assertEquals("500,000", ((EditText) form.findViewById(R.id.edtCOD)).getText().toString());
        // The receiver is listed exactly once, with an empty phone, and no fare estimate was asked
        // of the server.
        assertEquals(1, delivery.receivers.size());
        assertEquals("", delivery.receivers.get(0).getPhone());
        assertFalse(server.requests().contains("estimateFareShip"));
    }
}
