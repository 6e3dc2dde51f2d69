/*
 * Paging response carrying fare details as an org.json JSONArray, stored and returned as the same
 * object without parsing.
 */
package com.model.response;

import org.json.JSONArray;

public class EstimateFareArrResponse extends PagingResponse {

    private JSONArray fareDetailsArr;

    public JSONArray getFareDetailsArr() {
        return fareDetailsArr;
    }

    public void setFareDetailsArr(JSONArray fareDetailsArr) {
        this.fareDetailsArr = fareDetailsArr;
    }

}
