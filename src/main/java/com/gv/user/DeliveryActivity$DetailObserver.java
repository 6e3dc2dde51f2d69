/*
 * Reacts to the result of a detail request for DeliveryActivity: it shows the activity's loading
 * state when the subscription starts and hides it on any result. A successful response's message
 * is stored under User_Profile, kept in userProfileJson and shown in the driver info dialog. An
 * error flag, a non-success reply or a thrown error each clear the session and disable the request
 * controls.
 */
package com.gv.user;

import com.model.response.GetDetailResponse;

import subscribers.ApiSubscriber;

class DeliveryActivity$DetailObserver extends ApiSubscriber<GetDetailResponse> {
    final DeliveryActivity deliveryActivity;

    DeliveryActivity$DetailObserver(DeliveryActivity deliveryActivity) {
        super();
        this.deliveryActivity = deliveryActivity;
    }


    @Override
    protected void onStart() {
        super.onStart();
        deliveryActivity.showLoading(true, null);
    }

    @Override
    public void onNext(GetDetailResponse response) {
        deliveryActivity.showLoading(false, null);
        if(!response.isError() && response.isSuccess()){
            deliveryActivity.generalFunc.storeData("User_Profile", response.getMessage());
             deliveryActivity.userProfileJson = response.getMessage();
              deliveryActivity.showDriverInfoDialog(response.getMessage());
        }else{
             deliveryActivity.generalFunc.clearSession();
             deliveryActivity.setRequestControlsEnabled(false);
        }
    }

    @Override
    public void onError(Throwable e) {
         deliveryActivity.showLoading(false, null);
         deliveryActivity.generalFunc.clearSession();
         deliveryActivity.setRequestControlsEnabled(false);
    }

    @Override
    public void onComplete() {
    }
}
