package com.torrovik.user;

import java.util.ArrayList;

/**
 * Implemented by the activity that hosts the seat picker (com.zalnevan.SeatFragment).
 */
public interface BookingCallback {
    /**
     * A seat-picker event: 1 = no more seats may be picked, 2 = the number picked does not match
     * the number required, 3 = the tapped seat is already taken.
     */
    void onBookingEvent(int event);

    /**
     * The picked seats (indexes 0 to 8 of the seat grid) were confirmed.
     */
    void onSeatsConfirmed(int status, ArrayList<Integer> seats, int maxSeats);
}
