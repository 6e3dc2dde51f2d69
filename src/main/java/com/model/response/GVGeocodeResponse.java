/*
 * Reply with a code, a message and a list of GVGeocodeItem entries; only the list has a getter.
 */
package com.model.response;

import com.model.GVGeocodeItem;

import java.util.List;

public class GVGeocodeResponse {

    private int code;
    private String message;
    private List<GVGeocodeItem> data;

    public List<GVGeocodeItem> getData() {
        return data;
    }
}
