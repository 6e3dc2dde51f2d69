/*
 * Fare estimate reply that adds promo code data, a rideLater flag and a fare list to the paging
 * response. Base fare, time, distance, total fare, minimum-fare difference and the per-minute and
 * per-km prices are held as strings.
 */
package com.model.response;

import java.util.ArrayList;
import java.util.HashMap;

public class EstimateFareResponse extends PagingResponse {

    private String iBaseFare;
    private String Time;
    private String Distance;
    private String total_fare;
    private String MinFareDiff;
    private String fPricePerMin;
    private String fPricePerKM;
    private String availablePromoCode;
    private String availablePromoMessage;
    /**
     * The promo message for the ride-later case is kept apart from availablePromoMessage, so the
     * two can differ within one reply.
     */
    private String availablePromoMessageRideLater;
    private boolean rideLater;

    public boolean getRideLater() {
        return rideLater;
    }

    public void setRideLater(boolean rideLater) {
        this.rideLater = rideLater;
    }

    public String getAvailablePromoCode() {
        return availablePromoCode;
    }

    public void setAvailablePromoCode(String availablePromoCode) {
        this.availablePromoCode = availablePromoCode;
    }

    public String getAvailablePromoMessage() {
        return availablePromoMessage;
    }

    public void setAvailablePromoMessage(String availablePromoMessage) {
        this.availablePromoMessage = availablePromoMessage;
    }

    public String getAvailablePromoMessageRideLater() {
        return availablePromoMessageRideLater;
    }

    public void setAvailablePromoMessageRideLater(String availablePromoMessageRideLater) {
        this.availablePromoMessageRideLater = availablePromoMessageRideLater;
    }

    /**
     * A second reader of rideLater that returns the same value as getRideLater; setRideLater is
     * the only writer, and the flag starts false.
     */
    public boolean isRideLater() {
        return rideLater;
    }

    /**
     * One row per vehicle type: iVehicleTypeId, total_fare, total_fare_old.
     */
    private ArrayList<HashMap<String, String>> fareList;

    public ArrayList<HashMap<String, String>> getFareList() {
        return fareList;
    }

    /**
     * Stores the caller's list itself, not a copy; fares in each row are strings, so they need
     * parsing before arithmetic.
     */
    public void setFareList(ArrayList<HashMap<String, String>> fareList) {
        this.fareList = fareList;
    }
}
