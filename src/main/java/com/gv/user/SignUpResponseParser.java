/*
 * Turns the raw string reply into a PagingResponse before it reaches SignUpResponseCallback. A
 * non-empty reply sets data to the value under RESPONSE_KEY and keeps the raw text. A null or
 * empty reply only sets the error flag.
 */
package com.gv.user;

import android.text.TextUtils;

import com.zenvitor.files.GeneralFunctions;
import com.model.response.PagingResponse;

import h5.g_2;

import utils.AppConstants;

import v7.a_2;

class SignUpResponseParser implements g_2<String, PagingResponse> {
    final RegisterActivity activity;

    SignUpResponseParser(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public PagingResponse apply(String response) {
        PagingResponse result = new PagingResponse();
        if (!TextUtils.isEmpty(response)) {
            a_2.a("Register response received");
            String jsonValue = GeneralFunctions.getJsonValue(AppConstants.RESPONSE_KEY, response);
            result.setData(jsonValue);
            result.setRawResponse(response);
        } else {
            result.setError(true);
        }
        return result;
    }
}
