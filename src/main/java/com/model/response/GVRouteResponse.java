/*
 * Route reply with a code, a message and a list of GVRouteItem entries; getData and getRoutes
 * return the same list.
 */
package com.model.response;

import com.model.GVRouteItem;

import java.util.List;

public class GVRouteResponse {

    private int code;
    private String message;
    private List<GVRouteItem> data;

    public List<GVRouteItem> getData() {
        return data;
    }

    public List<GVRouteItem> getRoutes() {
        return data;
    }
}
