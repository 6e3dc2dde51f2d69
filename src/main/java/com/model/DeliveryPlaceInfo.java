/*
 * Collects the details of a pickup or drop-off place as serializable, write-only state. Only
 * setters are present, so its values leave the object only through serialization or reflection.
 */
package com.model;

import java.io.Serializable;

public class DeliveryPlaceInfo implements Serializable {
    /**
     * Every text field starts empty rather than null; cod is text here though it is an int in
     * DeliveryInfoInput and DeliveryInfoDetail.
     */
    private String phone = "", address = "", weight = "", cod = "";
    /**
     * Both coordinates start at 0 until set.
     */
    private double lon = 0, lat = 0;
    private String type = "";
    private String name = "";
    private String detail = "";

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * The contact e-mail of the sender or receiver; empty when none was given.
     */
    private String email = "";

    public void setEmail(String email) {
        this.email = email;
    }
}
