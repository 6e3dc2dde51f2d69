/*
 * Reply with a numeric code, a message and a list of GVPlaceItem entries; the code and the list
 * have getters.
 */
package com.model.response;

import com.model.GVPlaceItem;

import java.util.List;

public class GVPlaceResponse {

    private int code;
    private String message;
    private List<GVPlaceItem> data;

    public int getCode() {
        return code;
    }

    public List<GVPlaceItem> getData() {
        return data;
    }
}
