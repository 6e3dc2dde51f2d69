/*
 * Shows the assigned driver's name, rating, vehicle and photo for the current trip, read from the
 * TripData map in the fragment arguments, and wires up the call, message, cancel and share
 * buttons. onCreateView inflates the layout once and caches the views, then calls bindStaticTexts
 * and populateDriverInfo; populateDriverInfo also requests a push token and sends it with a detail
 * request whose answer replaces userProfileJson. That profile decides whether the message button
 * is shown. Network calls run on the io and computation schedulers, are mapped into response
 * objects and handled on the main thread, and each subscription is added to disposables.
 * Cancelling goes through a confirm dialog, then a reason dialog, then a cancel request that
 * restarts the app on success.
 */
package com.zalnevan;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.common.AppConstants;
import com.common.AppUtils;
import com.dialog.CancelTripDialog;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.HistoryDetailActivity;
import com.torrovik.user.MainActivity;
import com.torrovik.user.MesDetailActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.model.response.GetDetailResponse;
import com.model.response.PagingResponse;
import com.nex3z.notificationbadge.NotificationBadge;
import com.ui.CreateRoundedView;
import com.ui.SelectableRoundedImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DriverDetailFragment extends BaseFragment {

    /**
     * Inflated view kept across calls, so a second onCreateView returns the same hierarchy and
     * skips rebinding.
     */
    View rootView;
    MainActivity mainActivity;
    GeneralFunctions generalFunctions;
    DriverDetailFragment detailFragment;
    /**
     * Profile JSON taken from mainActivity at creation and replaced by the detail response in
     * submitPushToken; updateContactVisibility and the APP_TYPE checks read it.
     */
    String userProfileJson;
    int contactRequestCode = 2121;
    LinearLayout contactArea;
    private LinearLayout callButton;
    private RelativeLayout messageButton;
    private View messageDivider;
    private LinearLayout cancelButton;
    private LinearLayout shareButton;
    private ImageView carImage;
    private NotificationBadge messageBadge;
    private TextView callTextView;
    private TextView chatTextView;
    private TextView cancelTextView;
    private TextView shareTextView;
    /**
     * Driver fields below start empty and are filled by populateDriverInfo from TripData;
     * callDriver may rewrite driverPhone with a leading zero.
     */
    String driverPhone = "";
    String deliveryConfirmCode = "";
    String driverId = "";
    String driverName = "";
    private String tripId="";
    /**
     * Setup order matters here: every findViewById must run before bindStaticTexts and
     * populateDriverInfo, because both write to the cached views, and userProfileJson must be set
     * before populateDriverInfo reads APP_TYPE from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null rootView means the views and listeners are already bound, so returning early
        // avoids inflating and binding a second time.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(com.torrovik.user.R.layout.driver_info_fragment, container, false);
        callButton = (LinearLayout) rootView.findViewById(com.torrovik.user.R.id.button_call);
        messageButton = (RelativeLayout) rootView.findViewById(com.torrovik.user.R.id.button_message);
        messageDivider = rootView.findViewById(com.torrovik.user.R.id.message_divider);
        cancelButton = (LinearLayout) rootView.findViewById(com.torrovik.user.R.id.button_cancel);
        shareButton = (LinearLayout) rootView.findViewById(com.torrovik.user.R.id.button_share);
        messageBadge = (NotificationBadge) rootView.findViewById(com.torrovik.user.R.id.messageBadge);
        callTextView = (TextView) rootView.findViewById(com.torrovik.user.R.id.callTextView);
        chatTextView = (TextView) rootView.findViewById(com.torrovik.user.R.id.chatTextView);
        cancelTextView = (TextView) rootView.findViewById(com.torrovik.user.R.id.cancelTextView);
        shareTextView = (TextView) rootView.findViewById(com.torrovik.user.R.id.shareTextView);
        carImage = rootView.findViewById(com.torrovik.user.R.id.car_img);
        contactArea = (LinearLayout) rootView.findViewById(com.torrovik.user.R.id.contactarea);
        mainActivity = (MainActivity) getActivity();
        userProfileJson = mainActivity.userProfileJson;
        generalFunctions = mainActivity.appHelper;
        bindStaticTexts();
        populateDriverInfo();
        detailFragment = mainActivity.getDriverDetailFragment();
        SelectableRoundedImageView driverImgView = (SelectableRoundedImageView) rootView.findViewById(com.torrovik.user.R.id.driverImgView);
        mainActivity.setSelectedImageView(driverImgView);

        // When the profile reports an ongoing trip, this call hides the cancel button;
        // deliveryConfirmCode was just filled from TripData by populateDriverInfo.
        if (GeneralFunctions.getJsonValue("vTripStatus", userProfileJson).equals("On Going Trip")) {
            setDeliveryConfirmCode(deliveryConfirmCode);
        }
        if (mainActivity != null) {
            // Draws the rounded, bordered background behind the number plate, with a 5dp radius
            // converted to pixels for the current screen density.
            new CreateRoundedView(Color.parseColor("#535353"), AppUtils.dpToPx(mainActivity.getActivityContext(), 5.0F), 2, ContextCompat.getColor(mainActivity, android.R.color.transparent), rootView.findViewById(com.torrovik.user.R.id.numberPlateArea));
        }
        return rootView;
    }

    /**
     * Always shows the badge with the fixed count 100, not an actual message count.
     */
    public void showBadge() {
        messageBadge.setNumber(100);
        messageBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the message button is tapped, so the badge clears once the chat screen opens.
     */
    private void hideBadge() {
        messageBadge.setVisibility(View.GONE);
    }

    /**
     * Takes button labels from the LabelStrings singleton; the share label is not set here.
     */
    public void bindStaticTexts() {
        LabelStrings l = LabelStrings.getInstance();
        callTextView.setText(l.call);
        chatTextView.setText(l.message);
        cancelTextView.setText(l.cancelTripButton);
    }

    /**
     * Expects the arguments to hold a HashMap under "TripData", and DriverRating must parse as a
     * float. It fills every driver and vehicle view, copies the ids and phone into fields for
     * later actions, attaches the click listeners, then starts the push-token and profile refresh.
     */
    public void populateDriverInfo() {
        Bundle bn = getArguments();
        HashMap<String, String> data = (HashMap<String, String>) bn.getSerializable("TripData");

        // For any APP_TYPE other than the one compared here, the vehicle block is shown with the
        // type in brackets; for that one value it is hidden.
        if (!GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX")) {
            rootView.findViewById(com.torrovik.user.R.id.driverCarDetailArea).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(com.torrovik.user.R.id.driver_car_type)).setText("(" +data.get("vVehicleType")+ ")");
        } else {
            rootView.findViewById(com.torrovik.user.R.id.driverCarDetailArea).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(com.torrovik.user.R.id.driver_name)).setText(data.get("DriverName"));
        ((TextView) rootView.findViewById(com.torrovik.user.R.id.driver_car_type)).setText("(" +data.get("vVehicleType")+ ")");
        ((TextView) rootView.findViewById(com.torrovik.user.R.id.txt_rating)).setText(String.format("%.02f", Float.parseFloat(data.get("DriverRating"))));

        ((TextView) rootView.findViewById(com.torrovik.user.R.id.driver_car_name)).setText(data.get("DriverCarName"));
        ((TextView) rootView.findViewById(com.torrovik.user.R.id.driver_car_model)).setText(data.get("DriverCarModelName"));
        ((TextView) rootView.findViewById(com.torrovik.user.R.id.numberPlate_txt)).setText(data.get("DriverCarPlateNum"));
        // An eIconType of "Car", in any case, picks the suv drawable; any other value, including
        // null, picks the ride drawable.
        carImage.setImageResource("Car".equalsIgnoreCase(data.get("eIconType")) ? com.torrovik.user.R.drawable.suv : com.torrovik.user.R.drawable.ride);
        // Only an exact eType of "Deliver" marks the trip as a delivery, which switches the cancel
        // message in the click listener.
        isDelivery = "Deliver".equals(data.get("eType"));
        driverPhone = data.get("DriverPhone");
        driverId = data.get("iDriverId");
        driverName = data.get("DriverName");
        tripId = data.get("iTripId");
        deliveryConfirmCode = data.get("vDeliveryConfirmCode");
        // A remote photo is loaded only when DriverImage is non-null, non-empty and not "NONE";
        // the URL is built from the driver id and file name, and Glide shows the no-picture icon
        // both while loading and on failure.
        if (data.get("DriverImage") != null && !data.get("DriverImage").equals("") && !data.get("DriverImage").equals("NONE")) {
            String driverImageUrl = "https://cdn.example/webimages/upload/Driver/" + data.get("iDriverId") + "/" + data.get("DriverImage");
            ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(driverImageUrl).placeholder(com.torrovik.user.R.drawable.ic_no_pic_user)).error(com.torrovik.user.R.drawable.ic_no_pic_user)).into((ImageView) rootView.findViewById(com.torrovik.user.R.id.driverImgView));
        } else {
            ((ImageView) rootView.findViewById(com.torrovik.user.R.id.driverImgView)).setImageResource(com.torrovik.user.R.drawable.ic_no_pic_user);
        }

        // The call button also gets a long-press context menu through the activity, in addition to
        // its click listener.
        mainActivity.registerForContextMenu(rootView.findViewById(com.torrovik.user.R.id.button_call));
        // Every button gets its own listener instance; ButtonClickListener branches on the view
        // id, so one class serves all four buttons.
        callButton.setOnClickListener(new ButtonClickListener());
        messageButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        shareButton.setOnClickListener(new ButtonClickListener());
        // Runs once with the profile from the activity, and runs again after submitPushToken
        // stores the refreshed profile.
        updateContactVisibility();
        fetchPushToken();
    }

    private void fetchPushToken() {
        // The complete listener runs on both success and failure, so the detail request is sent
        // either way, with a null token when none was obtained.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> this.submitPushToken(task)).addOnFailureListener(Throwable::printStackTrace);
    }

    // Sends the push token with the detail request and refreshes the stored user profile
    private void submitPushToken(Task<InstanceIdResult> task) {
        // Stays null if the task failed or getResult throws; the request still goes out with a
        // null token.
        String token = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        Observable<String> observable = apiService.
                getDetail(generalFunc.getMemberId(), "Android", AppUtils.getAppVersion(), AppConstants.USER_TYPE, token);
        // Maps the raw string off the main thread: null or empty becomes an error response;
        // otherwise success comes from the status key, and the session-out flag is set when the
        // message contains "SESSION_OUT".
        disposables.add(observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, GetDetailResponse>() {
            @Override
            public GetDetailResponse apply(String s) {
                GetDetailResponse response = new GetDetailResponse();
                if (s == null || s.equals("")) {
                    response.setError(true);
                } else {
                    boolean fStatus = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, s);
                    String msg = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s);
                    response.setSuccess(fStatus);
                    response.setMessage(msg);
                    response.setIsSessionOut(msg.contains("SESSION_OUT"));
                    // isAppUpdate is only read for a failed status, and only the exact string
                    // "true" sets it.
                    if (!fStatus) {
                        String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", s);
                        response.setIsAppUpdate(!"".equals(isAppUpdate) && "true".equals(isAppUpdate));
                    }
                }
                return response;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {
                    public void onResponse(GetDetailResponse response) {
                        // Errors and failed statuses return early, leaving the stored profile and
                        // the message button as they were.
                        if (response.isError() || !response.isSuccess()) {
                            return;
                        }
                        // On success the message field holds the new profile JSON; it is
                        // persisted, replaces the in-memory copy, and the message button is
                        // re-evaluated from it.
                        generalFunc.storeData("User_Profile", response.getMessage());
                        userProfileJson = response.getMessage();
                        updateContactVisibility();
                    }

                    @Override
                    public void onNext(Object o) {
                        onResponse((GetDetailResponse) o);
                    }


                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                })
        );

    }

    /**
     * Hides the message button and its divider when the profile has no DriverDetails, or when the
     * driver's vCompany equals the one company name compared below; otherwise both are shown.
     */
    private void updateContactVisibility() {
        String driverJson = GeneralFunctions.getJsonValue("DriverDetails", userProfileJson);
        if (TextUtils.isEmpty(driverJson)) {
            messageButton.setVisibility(View.GONE);
            messageDivider.setVisibility(View.GONE);
        } else {
            if ("GV Taxi".equals(
                    GeneralFunctions.getJsonValue("vCompany", driverJson))) {
                messageButton.setVisibility(View.GONE);
                messageDivider.setVisibility(View.GONE);
            } else {
                messageButton.setVisibility(View.VISIBLE);
                messageDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    /**
     * Always hides the cancel button once the view exists, whatever code is passed. The code is
     * stored only when it is non-blank and APP_TYPE is not the value compared here; a null
     * argument throws at trim.
     */
    public void setDeliveryConfirmCode(String deliveryConfirmCode) {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (!deliveryConfirmCode.trim().equals("") && !GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX")) {
            this.deliveryConfirmCode = deliveryConfirmCode;
        }
    }

    /**
     * Handles all four buttons by id: call opens the dialer, cancel opens a confirmation, message
     * opens the chat screen with the driver and trip ids, and share loads the trip details.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case com.torrovik.user.R.id.button_call:
                    callDriver();
                    break;
                case com.torrovik.user.R.id.button_cancel:
                    // Delivery trips use the string resource for cancelling a delivery, other
                    // trips use the label text; true makes the positive button lead to the reason
                    // dialog.
                    showConfirmDialog(isDelivery ? getString(com.torrovik.user.R.string.message_cancel_delivery) : LabelStrings.getInstance().tripCancel,
                            LabelStrings.getInstance().cancelTripNow, LabelStrings.getInstance().continueTrip, true);
                    break;
                case com.torrovik.user.R.id.button_message:
                    hideBadge();
                    intent = new Intent(getContext(), MesDetailActivity.class);
                    intent.putExtra("idb", driverId);
                    intent.putExtra("tripId", tripId);
                    startActivity(intent);
                    break;
                case com.torrovik.user.R.id.button_share:
                    openTripHistory();
                    break;
            }
        }
    }

    /**
     * Fetches this trip's details and opens HistoryDetailActivity with them. The loader appears
     * when the subscription starts and is hidden on a response, on completion or on error.
     */
    private void openTripHistory() {
        Observable<String> observable = apiService.getRideDetail(generalFunctions.getMemberId(), tripId, AppConstants.USER_TYPE);
        disposables.add(observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String s) {
                        PagingResponse response = new PagingResponse();
                        if (s == null || s.equals("")) {
                            response.setError(true);
                        } else {
                            ArrayList<HashMap<String, String>> list_data = new ArrayList<>();
                            // On success the message object is turned back into a JSON string and
                            // stored as the only entry of the list under "JSON"; on failure the
                            // list stays empty and the message is looked up through getLabel.
                            boolean status = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, s);
                            if (status) {
                                response.setSuccess(true);
                                JSONObject details = generalFunctions.getJsonObject(AppConstants.MESSAGE_KEY, s);
                                HashMap<String, String> data = new HashMap<>();
                                data.put("JSON", details.toString());
                                list_data.add(data);
                            } else {
                                response.setSuccess(false);
                                response.setMessage(generalFunctions.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s)));
                            }
                            response.setData(list_data);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        onResponse((PagingResponse) o);
                    }

                    public void onResponse(PagingResponse response) {
                        showLoader(false, null);
                        if (!response.isError()) {
                            if (response.isSuccess()) {
                                Bundle bundle = new Bundle();
                                // get(0) is only reached on success, where the map step always
                                // added exactly one entry. The bundle carries the fetched JSON,
                                // the original TripData map and the current profile.
                                bundle.putString("TripData", response.getData().get(0).get("JSON"));
                                bundle.putSerializable("TripDataFromDriverDetails", getArguments().getSerializable("TripData"));
                                bundle.putString("UserProfileJson", userProfileJson);
                                new ActivityLauncher(mainActivity).startAct(HistoryDetailActivity.class, bundle);
                            } else {
                                generalFunctions.showGeneralMessage("Lỗi", response.getMessage());
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                        showLoader(false, null);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoader(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunctions.showError();
                    }
                })
        );

    }

    /**
     * Adds a leading zero when the number lacks one, for example "912345678" becomes "0912345678",
     * and stores it back in driverPhone so repeat taps add nothing more. ACTION_DIAL only fills in
     * the dialer; the user places the call.
     */
    public void callDriver() {
        if (!driverPhone.substring(0, 1).equals("0")) {
            driverPhone = "0" + driverPhone;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + driverPhone));
        startActivity(intent);
    }

    /**
     * Filled in populateDriverInfo from eType and read when the cancel button is tapped.
     */
    boolean isDelivery = false;

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must be
     * chosen. isCancelTask decides what the positive button does in handleDialogChoice.
     */
    public void showConfirmDialog(String message, String positiveBtn, String negativeBtn, boolean isCancelTask) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.getActivityContext());
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtn, (dialogInterface, i) -> handleDialogChoice(isCancelTask, dialogInterface, i));
        builder.setNegativeButton(negativeBtn, (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * With isCancelTask true, the positive choice opens the cancel-reason dialog; with false, as
     * after a failed cancel, it restarts the app.
     */
    private void handleDialogChoice(boolean isCancelTask, DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        if (isCancelTask) {
            showCancelReasonDialog();
        } else {
            generalFunctions.restartApp();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    public void showCancelReasonDialog() {
        // The listener is attached after show(); a chosen reason goes to cancelTrip through
        // onCancelReason.
        CancelTripDialog cancelDialog = new CancelTripDialog(getContext());
        cancelDialog.show();
        cancelDialog.setListener(reason -> onCancelReason(reason));
    }

    private void onCancelReason(String reason) {
        cancelTrip(reason);
    }

    /**
     * Reads TripData from the arguments again and updates the vehicle label before sending the
     * cancel request. The local driverId and tripId come from that map, not from the fields, and
     * hide the fields of the same name here.
     */
    public void cancelTrip(String reason) {
        Bundle bn = getArguments();
        HashMap<String, String> data = (HashMap<String, String>) bn.getSerializable("TripData");
        if (!GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX")) {
            rootView.findViewById(com.torrovik.user.R.id.driverCarDetailArea).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(com.torrovik.user.R.id.driver_car_type)).setText("(" + data.get("vVehicleType")+ ")");
        } else {
            rootView.findViewById(com.torrovik.user.R.id.driverCarDetailArea).setVisibility(View.GONE);
            ((TextView)rootView.findViewById(com.torrovik.user.R.id.driver_car_type)).setText("(" + data.get("vVehicleType")+"-"+data.get("iVehicleCatName")+ ")");
        }
        String driverId = data.get("iDriverId");
        String tripId = data.get("iTripId");

        disposables.add(apiService.cancelTrip(AppConstants.USER_TYPE, generalFunctions.getMemberId(), driverId, tripId, reason)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String s) {
                        PagingResponse response = new PagingResponse();

                        if (s == null || s.equals("")) {
                            response.setError(true);
                        } else {
                            // Only the status key counts here; the message is not read. Success
                            // restarts the app, while failure shows a dialog whose OK button also
                            // restarts it, because showConfirmDialog is given false.
                            boolean iSuccess = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, s);
                            response.setSuccess(iSuccess);
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        onResponse((PagingResponse) o);
                    }

                    public void onResponse(PagingResponse response) {
                        showLoader(false, null);
                        if (!response.isError()) {
                            if (response.isSuccess()) {
                                generalFunctions.restartApp();
                            } else {
                                showConfirmDialog(LabelStrings.getInstance().cancelTripFailed, LabelStrings.getInstance().okButton, "", false);
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoader(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only results for contactRequestCode that carry data; any other request code is
        // passed to the superclass and ignored here.
        if (requestCode == contactRequestCode && intent != null) {
            Uri contactData = intent.getData();
            if (contactData != null) {
                // try-with-resources closes the cursor. Column 0 of the first row is "data1", read
                // as the phone number of the picked contact.
                try (Cursor phones = mainActivity.getContentResolver().query(contactData, new String[]{"data1", "data2"}, null, null, null)) {
                    if (phones != null && phones.moveToFirst()) {
                        String number = phones.getString(0);
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", number + "");
                        // Builds a map link from mainActivity.currentLocation's latitude and
                        // longitude, separated by a comma, and appends it to the status label as
                        // the SMS body for the picked number.
                        String link = "http://maps.google.com/?q=" + mainActivity.currentLocation.getLatitude() + "," + mainActivity.currentLocation.getLongitude();
                        smsIntent.putExtra("sms_body", LabelStrings.getInstance().sendStatusContent + " " + link);
                        startActivity(smsIntent);

                    }
                }
            }
        }
    }
}
