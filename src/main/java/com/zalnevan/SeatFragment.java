/*
 * Shows a nine-seat picker in a dialog, lets the user choose seats up to a limit, and hands the
 * choice back to the host activity. The caller first supplies a status list, a seat limit and a
 * value through setSeatData. onCreateView then paints each of the nine seat views from that list
 * and wires one shared click listener to the seats and the two buttons. Taps on free seats add
 * their index to selectedSeats, and Reset clears that list. OK writes the value into seatStatus
 * for each chosen index, reports the choice through BookingCallback and dismisses the dialog.
 */
package com.zalnevan;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torrovik.user.BookingCallback;
import com.torrovik.user.R;

import java.util.ArrayList;

public class SeatFragment extends DialogFragment {

    /**
     * Set from the host activity in onCreateView; it receives event codes 1 to 3 for refused taps
     * and onSeatsConfirmed on OK.
     */
    public BookingCallback callback;
    /**
     * Counts chosen seats offset by one: -1 means none, so after n successful seat taps it holds n
     * - 1.
     */
    int selectedCount = -1;
    Button resetButton, okButton;
    /**
     * Indices 0 to 8 of the seats chosen in this session, in tap order; used to repaint seats on
     * Reset and to update seatStatus on OK.
     */
    ArrayList<Integer> selectedSeats = new ArrayList<>();
    RelativeLayout seatLayout1, seatLayout2, seatLayout3, seatLayout4, seatLayout5, seatLayout6, seatLayout7, seatLayout8, seatLayout9;
    /**
     * One entry per seat, 0 for free and any other value for taken; the list passed to setSeatData
     * is stored by reference, so the writes made on OK change the caller's list.
     */
    ArrayList<Integer> seatStatus;
    int maxSeats = 0;
    /**
     * Parsed with Integer.parseInt on OK and written into seatStatus for each chosen seat, so it
     * must hold a decimal integer by then or parseInt throws.
     */
    String seatValue = "";
    int availableCount = -1;
    /**
     * Seat views in order seat1 to seat9, so position i matches seatStatus index i and the indices
     * stored in selectedSeats.
     */
    ArrayList<RelativeLayout> seatViews = new ArrayList<>();

    public SeatFragment() {
    }

    /**
     * Must run before the view is built, since onCreateView reads seatStatus at indices 0 to 8 and
     * fails on a null or shorter list.
     */
    public void setSeatData(ArrayList<Integer> seatStatus, int maxSeats, String seatValue) {
        this.seatStatus = seatStatus;
        this.maxSeats = maxSeats;
        this.seatValue = seatValue;
    }

    @Override
    public void onResume() {

        // Sizes the dialog window from the screen width: on a 1080-pixel-wide display the window
        // is 1080 by 1728 (1080 × 1.6, truncated to int).
        Window window = getDialog().getWindow();
        if (window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            int height = (int) (size.x * 1.6);
            window.setLayout(width, height);


            WindowManager.LayoutParams params = window.getAttributes();
            // Centres the window and clears FLAG_DIM_BEHIND so the screen behind the dialog is not
            // darkened.
            params.gravity = Gravity.CENTER;
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(params);
        }


        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity must implement BookingCallback, otherwise this cast throws
        // ClassCastException.
        callback = (BookingCallback) getActivity();
        // Resets the count to the none-selected value each time the view is built.
        selectedCount = -1;
        View view = inflater.inflate(R.layout.frag_pick_seat, container);
        seatLayout1 = (RelativeLayout) view.findViewById(R.id.seat1);
        seatLayout2 = (RelativeLayout) view.findViewById(R.id.seat2);
        seatLayout3 = (RelativeLayout) view.findViewById(R.id.seat3);
        seatLayout4 = (RelativeLayout) view.findViewById(R.id.seat4);
        seatLayout5 = (RelativeLayout) view.findViewById(R.id.seat5);
        seatLayout6 = (RelativeLayout) view.findViewById(R.id.seat6);
        seatLayout7 = (RelativeLayout) view.findViewById(R.id.seat7);
        seatLayout8 = (RelativeLayout) view.findViewById(R.id.seat8);
        seatLayout9 = (RelativeLayout) view.findViewById(R.id.seat9);
        resetButton = (Button) view.findViewById(R.id.btnReset);
        okButton = (Button) view.findViewById(R.id.btnOk);

        seatViews.add(seatLayout1);
        seatViews.add(seatLayout2);
        seatViews.add(seatLayout3);
        seatViews.add(seatLayout4);
        seatViews.add(seatLayout5);
        seatViews.add(seatLayout6);
        seatViews.add(seatLayout7);
        seatViews.add(seatLayout8);
        seatViews.add(seatLayout9);
        // Paints each seat from its status: 0 draws the normal background and counts towards
        // availableCount, while any other value draws the taken background and marks the view not
        // clickable.
        for (int i = 0; i < 9; i++) {
            int status = seatStatus.get(i);
            if (status == 0) {
                seatViews.get(i).setBackground(getResources().getDrawable(R.drawable.rounded_seat_normal));
                availableCount++;
            } else {
                seatViews.get(i).setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                seatViews.get(i).setClickable(false);
            }

        }


        // One listener instance serves all nine seats and both buttons, telling them apart by view
        // id.
        SeatClickListener listener = new SeatClickListener();
        seatLayout1.setOnClickListener(listener);
        seatLayout2.setOnClickListener(listener);
        seatLayout3.setOnClickListener(listener);
        seatLayout4.setOnClickListener(listener);
        seatLayout5.setOnClickListener(listener);
        seatLayout6.setOnClickListener(listener);
        seatLayout7.setOnClickListener(listener);
        seatLayout8.setOnClickListener(listener);
        seatLayout9.setOnClickListener(listener);
        resetButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);


        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.TripTypeDialog);
    }

    /**
     * Since selectedCount starts at -1, up to maxSeats + 1 seats can be added before the guard
     * refuses more. A seat that is already selected is not added again.
     */
    public class SeatClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            // Seat taps are handled only while selectedCount is below maxSeats. Once it is not,
            // every tap, including Reset and OK, first reports event 1 and then still falls
            // through to the button checks below.
            int clicked = v.getId();
            if (selectedCount < maxSeats) {
                if (clicked == seatLayout1.getId()) {
                    // A seat is added only if its status is 0 and it is not already in
                    // selectedSeats; otherwise event 3 is reported and nothing changes. The eight
                    // branches below repeat this for indices 1 to 8.
                    if (seatStatus.get(0) == 0 && !selectedSeats.contains(0)) {
                        seatLayout1.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(0);
                    } else {
                        callback.onBookingEvent(3);
                    }


                } else if (clicked == seatLayout2.getId()) {
                    if (seatStatus.get(1) == 0 && !selectedSeats.contains(1)) {
                        seatLayout2.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(1);
                    } else {
                        callback.onBookingEvent(3);
                    }
                } else if (clicked == seatLayout3.getId()) {
                    if (seatStatus.get(2) == 0 && !selectedSeats.contains(2)) {
                        seatLayout3.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(2);
                    } else {
                        callback.onBookingEvent(3);
                    }

                } else if (clicked == seatLayout4.getId()) {
                    if (seatStatus.get(3) == 0 && !selectedSeats.contains(3)) {
                        seatLayout4.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(3);
                    } else {
                        callback.onBookingEvent(3);
                    }
                } else if (clicked == seatLayout5.getId()) {
                    if (seatStatus.get(4) == 0 && !selectedSeats.contains(4)) {

                        seatLayout5.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(4);
                    } else {
                        callback.onBookingEvent(3);
                    }
                } else if (clicked == seatLayout6.getId()) {
                    if (seatStatus.get(5) == 0 && !selectedSeats.contains(5)) {

                        seatLayout6.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(5);
                    } else {
                        callback.onBookingEvent(3);
                    }

                } else if (clicked == seatLayout7.getId()) {
                    if (seatStatus.get(6) == 0 && !selectedSeats.contains(6)) {

                        seatLayout7.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(6);
                    } else {
                        callback.onBookingEvent(3);
                    }
                } else if (clicked == seatLayout8.getId()) {
                    if (seatStatus.get(7) == 0 && !selectedSeats.contains(7)) {

                        seatLayout8.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(7);
                    } else {
                        callback.onBookingEvent(3);
                    }
                } else if (clicked == seatLayout9.getId()) {
                    if (seatStatus.get(8) == 0 && !selectedSeats.contains(8)) {

                        seatLayout9.setBackground(getResources().getDrawable(R.drawable.rounded_seat_selected));
                        selectedCount++;
                        selectedSeats.add(8);
                    } else {
                        callback.onBookingEvent(3);
                    }
                }
            } else {
                callback.onBookingEvent(1);
            }


            // Reset repaints every chosen seat with the normal background, sets the count back to
            // -1 and replaces the list; with nothing chosen (count -1) it does nothing.
            if (clicked == resetButton.getId()) {
                if (selectedCount >= 0) {
                    for (int i = 0; i < selectedSeats.size(); i++) {
                        seatViews.get(selectedSeats.get(i)).setBackground(getResources().getDrawable(R.drawable.rounded_seat_normal));
                    }
                    selectedCount = -1;
                    selectedSeats = new ArrayList<>();

                }

            } else if (clicked == okButton.getId()) {

                // Because of the -1 offset, this is true only after maxSeats seat taps.
                if (selectedCount == maxSeats - 1) {

                    // Example: with maxSeats 2 and seats 0 and 4 chosen, selectedCount is 1, so
                    // entries 0 and 4 of seatStatus get the parsed seatValue before the callback
                    // runs.
                    for (int i = 0; i < selectedSeats.size(); i++) {
                        int index = selectedSeats.get(i);
                        seatStatus.set(index, Integer.parseInt(seatValue));
                    }

                    // Passes the same selectedSeats list the loop just read, together with
                    // maxSeats, then closes the dialog.
                    callback.onSeatsConfirmed(1, selectedSeats, maxSeats);
                    getDialog().dismiss();

                } else {

                    // OK with any count other than exactly maxSeats chosen seats, fewer or more,
                    // reports event 2 and keeps the dialog open.
                    callback.onBookingEvent(2);

                }

            }

        }
    }


}
