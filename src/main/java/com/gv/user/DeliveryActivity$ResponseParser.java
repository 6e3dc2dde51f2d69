/*
 * Turns the raw response string of a detail request into a GetDetailResponse that
 * DeliveryActivity's observer then inspects. A null or empty string yields a response with only
 * the error flag set.
 */
package com.gv.user;

import com.zenvitor.files.GeneralFunctions;
import com.model.response.GetDetailResponse;

import h5.g_2;

import utils.AppConstants;

class DeliveryActivity$ResponseParser implements g_2<String, GetDetailResponse> {
    final DeliveryActivity deliveryActivity;

    DeliveryActivity$ResponseParser(DeliveryActivity deliveryActivity) {
        this.deliveryActivity = deliveryActivity;
    }

    @Override
    public GetDetailResponse apply(String response) {
        GetDetailResponse getDetailResponse = new GetDetailResponse();
        boolean isAppUpdate = false;
        if(response == null || response.equals("")) {
            getDetailResponse.setError(true);
            } else {
                String str = AppConstants.SUCCESS_KEY;
                boolean isSuccess = GeneralFunctions.getJsonBoolean(str, response);
                String value = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                getDetailResponse.setSuccess(isSuccess);
                getDetailResponse.setMessage(value);
                // Session-out is a substring match on the message, so a message such as
                // SESSION_OUT_EXPIRED also counts.
                getDetailResponse.setSessionOut(value.contains("SESSION_OUT"));
                if(!isSuccess) {
                    value = GeneralFunctions.getJsonValue("isAppUpdate", response);
                    // The app-update flag is read only for failed replies and is true only for the
                    // exact string true; values such as True or 1 leave it false.
                    if (!"".equals(value) && "true".equals(value)) {
                        isAppUpdate = true;
                    }

                    getDetailResponse.setAppUpdate(isAppUpdate);
                }
            }
        return getDetailResponse;
    }
}
