/*
 * Fare display reply extending the paging response. It adds the trip type, total fare, discount,
 * currency symbol, cancel flag and reason, trip id, two addresses, car type name, original request
 * date and destination mode, all as strings, plus delivery sender and receiver details. Each field
 * has one plain getter and setter and starts null.
 */
package com.model.response;

import com.model.DeliveryInfoDetail;

import java.util.List;

public class DisplayFareResponse extends PagingResponse {

    private String eType;
    /**
     * TotalFare and CurrencySymbol are capitalised, so their getters and setters do not match the
     * field name letter for letter.
     */
    private String TotalFare;
    /**
     * Fare and discount are held as text; this class does no number parsing, so conversion and
     * formatting are left to the reader.
     */
    private String fDiscount;
    private String CurrencySymbol;
    private String eCancelled;
    private String vCancelReason;
    private String iTripId;
    private String tSaddress;
    private String tDaddress;
    private String carTypeName;
    private String tTripRequestDateOrig;
    private String appDestinationMode;

    private DeliveryInfoDetail deliveryInfoSender;
    /**
     * getDeliveryInfoReceivers returns the stored list itself, so changes made through it alter
     * this reply; it is null until set.
     */
    private List<DeliveryInfoDetail> deliveryInfoReceivers;

    public String getTTripRequestDateOrig() {
        return tTripRequestDateOrig;
    }

    public void setTTripRequestDateOrig(String tTripRequestDateOrig) {
        this.tTripRequestDateOrig = tTripRequestDateOrig;
    }

    public String getTotalFare() {
        return TotalFare;
    }

    public void setTotalFare(String totalFare) {
        // No this. is needed here: the parameter totalFare differs in case from the field
        // TotalFare, so the bare name is the field. The same holds in setCurrencySymbol.
        TotalFare = totalFare;
    }

    public String getFDiscount() {
        return fDiscount;
    }

    public void setFDiscount(String fDiscount) {
        this.fDiscount = fDiscount;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        CurrencySymbol = currencySymbol;
    }

    public String getECancelled() {
        return eCancelled;
    }

    public void setECancelled(String eCancelled) {
        this.eCancelled = eCancelled;
    }

    public String getVCancelReason() {
        return vCancelReason;
    }

    public void setVCancelReason(String vCancelReason) {
        this.vCancelReason = vCancelReason;
    }

    public String getITripId() {
        return iTripId;
    }

    public void setITripId(String iTripId) {
        this.iTripId = iTripId;
    }

    public String getEType() {
        return eType;
    }

    public void setEType(String eType) {
        this.eType = eType;
    }

    public String getTSaddress() {
        return tSaddress;
    }

    public void setTSaddress(String tSaddress) {
        this.tSaddress = tSaddress;
    }

    public String getTDaddress() {
        return tDaddress;
    }

    public void setTDaddress(String tDaddress) {
        this.tDaddress = tDaddress;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getAppDestinationMode() {
        return appDestinationMode;
    }

    public void setAppDestinationMode(String appDestinationMode) {
        this.appDestinationMode = appDestinationMode;
    }

    public DeliveryInfoDetail getDeliveryInfoSender() {
        return deliveryInfoSender;
    }

    public void setDeliveryInfoSender(DeliveryInfoDetail deliveryInfoSender) {
        this.deliveryInfoSender = deliveryInfoSender;
    }

    public List<DeliveryInfoDetail> getDeliveryInfoReceivers() {
        return deliveryInfoReceivers;
    }

    public void setDeliveryInfoReceivers(List<DeliveryInfoDetail> deliveryInfoReceivers) {
        this.deliveryInfoReceivers = deliveryInfoReceivers;
    }
}
