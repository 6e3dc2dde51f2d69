/*
 * Holds one stop of a delivery as plain mutable fields with matching getters and setters. None of
 * the setters checks or converts its value, and no method derives anything from another field.
 */
package com.model;

public class DeliveryInfoDetail {

    /**
     * Position of the stop as the caller sets it; nothing here keeps it unique or in sequence.
     */
    private int index;
    private String address;
    private String name;
    private String phone;
    private String detail;
    /**
     * Starts at 0 until setStatus replaces it; no range is enforced.
     */
    private int status = 0;
    /**
     * Coordinates are kept as text here, while LocationInput and DeliveryPlaceInfo hold doubles,
     * so moving a point between them needs a conversion.
     */
    private String latitude;
    private String longitude;
    private int cod;
    private String weight;
    private String type;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
