/*
 * Shows the details of one trip or delivery, built from a JSON string in the "TripData" intent
 * extra and, for trips still in progress, from a serializable map in the
 * "TripDataFromDriverDetails" extra. onCreate binds the views and then runs populateTripDetails
 * before setupLabels, because setupLabels reads the isDelivery flag that populateTripDetails sets.
 * Cancelling runs through showConfirmDialog, then onCancelConfirmed, then the CancelTripDialog
 * reason picker, then cancelTrip, whose success dialog restarts the app. cancelTrip and
 * loadReceipt share one pattern: the request runs on the io scheduler, the reply string becomes a
 * PagingResponse on the computation scheduler, and the result reaches the UI on the main thread.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.zalnevan.TransportContractFragment;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.model.DeliveryInfoDetail;
import com.model.response.PagingResponse;
import com.ui.SelectableRoundedImageView;

import com.dialog.CancelTripDialog;
import com.adapter.files.DeliveryReceiverDetailAdapter;
import io.reactivex.functions.Function;
import com.bumptech.glide.request.RequestListener;
import com.network.ApiSubscriber;
import io.reactivex.schedulers.Schedulers;
import com.torrovik.common.config.LabelStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.target.Target;

import com.common.AppUtils;
import com.common.AppConstants;

/**
 * One onClick handles the tolls info button and the before and after image areas. The fields carry
 * state from populateTripDetails to the click handlers and to setupLabels.
 */
public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in onCreate before populateTripDetails runs, since almost every field read and label
     * lookup below goes through it.
     */
    public GeneralFunctions generalFunctions;
    MaterialToolbar toolbar;
    LinearLayout afterServiceArea, beforeServiceArea,senderDetailsView;
    TextView invoiceEmailTxt;
    /**
     * Filled in by populateTripDetails only when the trip JSON has a before image. onClick reads
     * it, so it stays empty if no image is present.
     */
    String beforeImageUrl = "";
    String afterImageUrl = "";
    MaterialButton cancelTripButton,transportContractButton;
    Chip statusInTripChip;
    /**
     * Holds the raw "is_rating" value from the trip JSON.
     */
    String ratingFlag = "";
    /**
     * Chooses between the history layout and the in-progress layout. It stays false unless the
     * "IsHistory" extra is present and true.
     */
    boolean isHistory = false;
    LinearLayout historyIdView;
    RecyclerView receiversRecyclerView;
    /**
     * The delivery_info entry whose index is 0. It stays null for rides, or when no such entry
     * parses. The dial listeners read it at click time.
     */
    DeliveryInfoDetail senderDetail=null;
    /**
     * Receivers only (index other than 0), sorted by index before being handed to the adapter.
     */
    List<DeliveryInfoDetail> deliveryDetails = new ArrayList<>();
    private TextView tripStatusTxt;
    /**
     * isDelivery is set in populateTripDetails, from "RideType" in history mode or from the map's
     * eType otherwise. setupLabels reads it afterwards. isSenderPaying is true when iPackageTypeId
     * is "0".
     */
    boolean isDelivery=false,isSenderPaying=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        // Must exist before populateTripDetails, which uses it for JSON reads, formatting and
        // labels.
        generalFunctions = new GeneralFunctions(getContextActivity());
        toolbar = findViewById(R.id.toolbar);
        statusInTripChip = findViewById(R.id.statusInTripChip);
        cancelTripButton = findViewById(R.id.cancelTripButton);
        historyIdView=findViewById(R.id.historyIdView);
        tripStatusTxt=findViewById(R.id.tripStatusTxt);
        // Hidden by default. Only the cancelled-status branches in populateTripDetails show it.
        tripStatusTxt.setVisibility(View.GONE);
        // The toolbar has to be installed as the action bar before getSupportActionBar can return
        // it for the up-button setup and for setupLabels' title.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        invoiceEmailTxt = findViewById(R.id.invoiceEmail);

        afterServiceArea = findViewById(R.id.afterServiceArea);
        beforeServiceArea = findViewById(R.id.beforeServiceArea);
        receiversRecyclerView=findViewById(R.id.rvReceivers);
        transportContractButton = findViewById(R.id.transportContract);

        // The order matters. populateTripDetails sets isDelivery and the header visibility, and
        // setupLabels then picks the title and header text from isDelivery.
        populateTripDetails();
        setupLabels();
        // These areas are shown or hidden inside populateTripDetails, so a tap only reaches
        // onClick when a matching image URL was stored.
        afterServiceArea.setOnClickListener(this);
        beforeServiceArea.setOnClickListener(this);
    }


    /**
     * Each array element is an object with one key. The key becomes the row label and its value
     * becomes the row text. For [{"Base":"2.00"},{"Note":"-"},{"Total":"9.50"}], Base gets a plain
     * row, Note is skipped because it has no digit, and Total is styled as the last index.
     */
    private void addFareDetails(JSONArray outerJsonArray, boolean isActive) {


        // Rows are appended to whatever is already in this container, so each call adds a further
        // set of rows.
        ViewGroup fareContainer = findViewById(R.id.fareDetailContentLayout);

        for (int i = 0; i < outerJsonArray.length(); i++) {

            JSONObject fareDetailObj = generalFunctions.getJsonObject(outerJsonArray, i);

            try {

                // names() is null for an object with no keys. The break then ends the whole loop,
                // so no later entries are shown.
                JSONArray fareDetailNames = fareDetailObj.names();

                if (fareDetailNames == null) {
                    break;
                }

                // Only the first name is used. Any other keys in the same object are ignored.
                String fareDetailKey = fareDetailNames.getString(0);
                // toString also turns numeric JSON values into text, so a value of 5 becomes "5"
                // and passes the digit check.
                String value = fareDetailObj.get(fareDetailKey).toString();


                LayoutInflater layoutInflater = (LayoutInflater) getContextActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without attaching (false), because the row is only added to the
                // container after the digit check and styling.
                View fareItem = layoutInflater.inflate(R.layout.design_fare_deatil_row, fareContainer, false);

                // Rows without any numeric value are skipped
                if (HistoryDetailActivity.containsDigit(value) == false) {

                    continue;
                }

                TextView taxNameTxt = (TextView) fareItem.findViewById(R.id.fare_name_text);
                taxNameTxt.setText(fareDetailKey);
                TextView taxValueTxt = (TextView) fareItem.findViewById(R.id.fare_value_text);
                taxValueTxt.setText(value);

                // The last row is the total and is highlighted
                if ((outerJsonArray.length() - 1) == i) {
                    int color= getResources().getColor(R.color.primary_color);
                    taxNameTxt.setTextColor(color);
                    taxValueTxt.setTextColor(color);
                    taxNameTxt.setTextSize(18);
                    taxValueTxt.setTextSize(18);
                    taxNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    taxValueTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                }

                fareContainer.addView(fareItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Registered only when fare details exist, because populateTripDetails calls this method
        // only for a non-null fare array.
        findViewById(R.id.tolls_info_button).setOnClickListener(this);
    }

    /**
     * The assignment inside the if stores the result of each check. The loop stops at the first
     * digit, so true is kept. For "$12.00" it stops at '1' and returns true. "Free" and "" return
     * false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static boolean containsDigit(String s) {
        boolean containsDigit = false;

        for (char c : s.toCharArray()) {
            if (containsDigit = Character.isDigit(c)) {
                break;
            }
        }
        return containsDigit;
    }


    /**
     * Runs from the confirm dialog's negative button. When isHasDialog is true (cancel button or
     * menu), the user goes on to pick a reason. When it is false (the failed-cancel notice), the
     * app restarts.
     */
    private void onCancelConfirmed(boolean isHasDialog, DialogInterface dialog, int which) {
        dialog.cancel();
        if (isHasDialog) {
            showCancelReasonDialog();
        } else {
            generalFunctions.restartApp();
        }
    }

    /**
     * Positive-button handler for the confirm dialog. It only closes the dialog, leaving the trip
     * untouched.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    /**
     * Receives the reason chosen in CancelTripDialog and starts the network cancel with it.
     */
    private void cancelTripWithReason(String cancelReason) {
        cancelTrip(cancelReason);
    }


    /**
     * Closes the tolls info dialog.
     */
    private static void onDialogDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The labels are swapped against the usual roles. The negative button, labelled cancelBtn,
     * carries on with the cancel path, and the positive button, labelled retryBtn, only closes the
     * dialog. The dialog cannot be dismissed by tapping outside, so the user must choose one.
     */
    public void showConfirmDialog(String message, String cancelBtn, String retryBtn, boolean isHasDialog) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setTitle(R.string.title_notification);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(cancelBtn, (dialog, which) -> onCancelConfirmed(isHasDialog, dialog, which));
        alertDialog.setPositiveButton(retryBtn, (dialog1, which) -> onDialogCancel(dialog1, which));
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Needs the "TripDataFromDriverDetails" map in the intent, because the driver and trip ids
     * come from its iDriverId and iTripId entries. The reason string is passed to the API
     * unchanged.
     */
    public void cancelTrip(String cancelReason) {
        HashMap tripData = (HashMap) getIntent().getSerializableExtra("TripDataFromDriverDetails");
        String driverId = (String) tripData.get("iDriverId");
        String tripId = (String) tripData.get("iTripId");
        // The subscription goes into disposables. showLoading brackets the request, from onStart
        // until onNext or onError.
        disposables.add(apiService.cancelTrip(AppConstants.USER_TYPE,generalFunctions.getMemberId(),driverId, tripId, cancelReason).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String s) {
                        PagingResponse response = new PagingResponse();
                        // A null or empty body counts as an error, not a failure. onNext then
                        // shows the generic error instead of the requestFailed notice.
                        if (s == null || s.equals("")) {
                            response.setError(true);
                            return response;
                        }
                        // Success depends only on the status key in the reply. No message text is
                        // read for a cancel.
                        response.setSuccess(GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, s));
                        return response;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true,null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoading(false,null);
                        // Three outcomes: error gives the generic error, success gives the
                        // cancelled notice that restarts the app on OK, and anything else gives
                        // the requestFailed notice.
                        if (!response.isError()) {
                            if(response.isSuccess()){
                                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(HistoryDetailActivity.this);
                                alertDialog.setTitle(R.string.title_notification);
                                alertDialog.setMessage(R.string.message_canceled_trip);
                                alertDialog.setCancelable(false);
                                // The confirmation is not cancelable, so OK is the only way out,
                                // and it restarts the app.
                                alertDialog.setPositiveButton(LabelStrings.getInstance().okButton, (dialog, which) -> onPositiveClicked(dialog, which));
                                alertDialog.show();
                            }else {
                                // isHasDialog is false here, so the negative OK button restarts
                                // the app instead of reopening the reason picker. The empty retry
                                // label leaves the positive button without text.
                                showConfirmDialog(LabelStrings.getInstance().requestFailed, LabelStrings.getInstance().okButton, "", false);
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }

                    private void onPositiveClicked(DialogInterface dialog, int which) {
                        generalFunctions.restartApp();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the spinner on a transport or parsing failure as well, so the
                        // screen never stays blocked.
                        showLoading(false,null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * The listener is attached after show(). The picked reason flows to cancelTripWithReason and
     * then to cancelTrip.
     */
    public void showCancelReasonDialog() {
        CancelTripDialog cancelReason = new CancelTripDialog(HistoryDetailActivity.this);
        cancelReason.show();
        cancelReason.setListener(this::cancelTripWithReason);
    }

    /**
     * imageType is matched without regard to case. "before" and "after" toggle their own loading
     * view and image view, and any other value loads without toggling either. Both callbacks
     * return false, so Glide still applies the result or failure to the target as usual.
     */
    public void loadServiceImage(String url, ImageView view, final String imageType) {
        Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {

                // On failure the loading view stays visible in place of the hidden image.
                if (imageType.equalsIgnoreCase("before")) {
                    findViewById(R.id.before_loading).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_before_img).setVisibility(View.GONE);
                } else if (imageType.equalsIgnoreCase("after")) {
                    findViewById(R.id.after_loading).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_after_img).setVisibility(View.GONE);
                }

                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                         Target<Drawable> target,
                                        com.bumptech.glide.load.DataSource dataSource,
                                        boolean isFirstResource) {
                if (imageType.equalsIgnoreCase("before")) {
                    findViewById(R.id.before_loading).setVisibility(View.GONE);
                    findViewById(R.id.iv_before_img).setVisibility(View.VISIBLE);
                } else if (imageType.equalsIgnoreCase("after")) {
                    findViewById(R.id.after_loading).setVisibility(View.GONE);
                    findViewById(R.id.iv_after_img).setVisibility(View.VISIBLE);
                }
                return false;
            }
        }).into(view);
    }

    /**
     * The trip id comes from the "TripData" JSON rather than from the driver-details map used by
     * cancelTrip. onClick triggers this for the tv_message id.
     */
    public void loadReceipt() {
        String tripId = GeneralFunctions.getJsonValue("iTripId", getIntent().getStringExtra("TripData"));
        disposables.add(apiService.getReceipt(AppConstants.USER_TYPE,tripId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String s) {
                        PagingResponse response = new PagingResponse();
                        // As in cancelTrip, a null or empty reply is flagged as an error, so the
                        // user sees the generic error.
                        if (s == null || s.equals("")) {
                            response.setError(true);
                            return response;
                        }
                        response.setSuccess(GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, s));
                        // The server message is kept, and onNext looks it up as a label key.
                        response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY,s));
                        return response;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true,null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoading(false,null);
                        if (!response.isError()) {
                            // Success and failure both show the server message through getLabel.
                            // Only the error case differs.
                            if(response.isSuccess()){
                                generalFunctions.showGeneralMessage("",generalFunctions.getLabel("",response.getMessage()));
                            }else {
                                generalFunctions.showGeneralMessage("",generalFunctions.getLabel("",response.getMessage()));
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        showLoading(false,null);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * Fills every section from the "TripData" JSON string. The history flag decides which status
     * chip, id layout and driver card are visible, eType decides between the delivery and ride
     * layouts, and iActive plus eCancelled set the status chips and status text.
     */
    public void populateTripDetails() {

        String data = getIntent().getStringExtra("TripData");
        // isHistory is only replaced when the extra exists. Otherwise it keeps its default of
        // false.
        if (getIntent().hasExtra("IsHistory")) {
            isHistory = getIntent().getBooleanExtra("IsHistory", false);
        }
        ((TextView) findViewById(R.id.historyNoVTxt)).setText("#" + generalFunctions.formatAmount(GeneralFunctions.getJsonValue("vRideNo", data)));
        ((TextView) findViewById(R.id.historyNoVTxtHorizontal)).setText("#" + generalFunctions.formatAmount(GeneralFunctions.getJsonValue("vRideNo", data)));

        // Converts the request date from the SQL date-time pattern to the day-month-year pattern
        // defined in AppUtils.
        String tripDate = generalFunctions.formatDate(GeneralFunctions.getJsonValue("tTripRequestDateOrig", data), AppUtils.dateTimeSqlFormat, AppUtils.dateTimeFormatDmy);
        ((TextView) findViewById(R.id.etypeTxt)).setText(tripDate);

        ((TextView) findViewById(R.id.sourceAddressTxt)).setText(GeneralFunctions.getJsonValue("tSaddress", data));

        ((TextView) findViewById(R.id.destAddressTxt)).setText(GeneralFunctions.getJsonValue("tDaddress", data));
        // When the destination is empty, the source address line is hidden, so nothing is shown in
        // the ride places area.
        if (GeneralFunctions.getJsonValue("tDaddress", data).equals("")) {
            findViewById(R.id.sourceAddressTxt).setVisibility(View.GONE);
        }

        // History mode uses the statusChip, a vertical id block and the vertical ride number view,
        // and hides the driver card.
        if (isHistory) {
            statusInTripChip.setVisibility(View.GONE);
            ((Chip) findViewById(R.id.statusChip)).setVisibility(View.VISIBLE);
            historyIdView.setOrientation(LinearLayout.VERTICAL);

            findViewById(R.id.historyNoVTxt).setVisibility(View.VISIBLE);
            findViewById(R.id.historyNoVTxtHorizontal).setVisibility(View.GONE);

            ((LinearLayout) findViewById(R.id.driverInTripView)).setVisibility(View.GONE);
            // In history mode, delivery is detected from the "RideType" extra, not from the JSON.
            isDelivery="Deliver".equals(getIntent().getStringExtra("RideType"));

        } else {
            // In-progress mode shows the driver card and the horizontal ride number, and fills
            // them from the driver-details map.
            statusInTripChip.setVisibility(View.VISIBLE);
            ((Chip) findViewById(R.id.statusChip)).setVisibility(View.GONE);
            historyIdView.setOrientation(LinearLayout.HORIZONTAL);

            findViewById(R.id.historyNoVTxt).setVisibility(View.GONE);
            findViewById(R.id.historyNoVTxtHorizontal).setVisibility(View.VISIBLE);

            ((LinearLayout) findViewById(R.id.driverInTripView)).setVisibility(View.VISIBLE);

            // This map must be present in this branch. Its DriverRating must parse as a float. It
            // is shown with two decimals and any comma is turned into a dot, so 4.5 under a
            // comma-decimal locale shows as "4.50".
            HashMap tripData = (HashMap)getIntent().getSerializableExtra("TripDataFromDriverDetails");
            isDelivery = "Deliver".equals(tripData.get("eType"));
            // The payer label follows from this: "0" means the sender pays, and any other value
            // means the receiver pays.
            isSenderPaying = "0".equals(GeneralFunctions.getJsonValue("iPackageTypeId",data));
            // The payer note is only made visible for deliveries, so rides keep the layout's
            // default state.
            if (isDelivery) {
                ((TextView) findViewById(R.id.personPayFee)).setVisibility(View.VISIBLE);
                if (isSenderPaying) {
                    ((TextView) findViewById(R.id.personPayFee)).setText("(" + getString(R.string.title_sender_will_pay) + ")");
                } else {
                    ((TextView) findViewById(R.id.personPayFee)).setText("(" + getString(R.string.title_receiver_will_pay) + ")");
                }
            }
            ((TextView) findViewById(R.id.driver_name)).setText((CharSequence) tripData.get("DriverName"));
            ((TextView) findViewById(R.id.txt_rating)).setText(String.format(Locale.getDefault(), "%.02f", Float.parseFloat((String) tripData.get("DriverRating"))).replace(",", "."));
            ((TextView) findViewById(R.id.driver_car_info)).setText(String.format("%s - %s", tripData.get("DriverCarName"), tripData.get("DriverCarModelName")));
            ((TextView) findViewById(R.id.number_plate_txt)).setText((CharSequence) tripData.get("DriverCarPlateNum"));

            String driverImage = (String) tripData.get("DriverImage");
            // A null, empty or "NONE" image name falls back to the placeholder drawable without
            // any network load.
            if (driverImage == null || driverImage.equals("") || driverImage.equals("NONE")) {
                ((SelectableRoundedImageView) findViewById(R.id.driverImgView)).setImageResource(R.drawable.ic_no_pic_user);
            } else {
                // The image path combines the driver id and the stored file name.
                String image_url = "https://images.example/webimages/upload/Driver/" + (String) tripData.get("iDriverId") + "/" + (String) tripData.get("DriverImage");
                // The placeholder shows while loading and the same drawable replaces it if the
                // load fails.
                Glide.with(this).load(image_url).placeholder(R.drawable.ic_no_pic_user).error(R.drawable.ic_no_pic_user).into((SelectableRoundedImageView) findViewById(R.id.driverImgView));
            }

            // The thank-you header is hidden for trips still in progress.
            findViewById(R.id.headerTxt).setVisibility(View.GONE);

        }

        // If the extra is absent, neither the cancel button nor the in-trip chip is touched here.
        // If it is present and false, cancelling is offered. If it is present and true, only the
        // chip shows.
        if (getIntent().hasExtra("isTripStarted")) {
            if (!getIntent().getBooleanExtra("isTripStarted", false)) {
                cancelTripButton.setVisibility(View.VISIBLE);
                statusInTripChip.setVisibility(View.GONE);
                // The handler derives the delivery flag again from the map's eType and passes
                // isHasDialog true, so confirming opens the reason picker.
                cancelTripButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isDelivery = "Deliver".equals(((HashMap)getIntent().getSerializableExtra("TripDataFromDriverDetails")).get("eType"));
                        showConfirmDialog(isDelivery?getString(R.string.message_cancel_delivery): LabelStrings.getInstance().tripCancel, LabelStrings.getInstance().tripCancelConfirmButton, LabelStrings.getInstance().cancel, true);
                    }
                });
            } else {
                cancelTripButton.setVisibility(View.GONE);
                statusInTripChip.setVisibility(View.VISIBLE);
            }

        }


        // The layout choice uses eType from the JSON, which can differ from isDelivery, since that
        // flag comes from "RideType" or from the map.
        String type = GeneralFunctions.getJsonValue("eType", data);

        JSONArray deliveryArr;
        if("Deliver".equals(type)){
            findViewById(R.id.ridePlacesContainer).setVisibility(View.GONE);
            findViewById(R.id.deliveryPlacesContainer).setVisibility(View.VISIBLE);
            // Each element of delivery_info must carry an integer "index". All other fields are
            // optional.
            deliveryArr = generalFunctions.getJsonArray("delivery_info", data);
            if (deliveryArr != null && deliveryArr.length()>0) {
                receiversRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                // A JSONException on one element, for example a missing "index", is logged and
                // only that element is skipped. The loop carries on.
                for (int i= 0;i < deliveryArr.length();i++) {
                    JSONObject destinationObj;
                    try {
                        destinationObj = deliveryArr.getJSONObject(i);
                        if(destinationObj!=null){
                            DeliveryInfoDetail detail=null;
                            // Index 0 is the sender and any other index is a receiver. If several
                            // entries have index 0, each one overwrites senderDetail and the
                            // header views, so the last one is kept.
                            int index = destinationObj.getInt("index");
                            // Index 0 is the sender, the rest are receivers
                            if (index == 0) {
                                senderDetail = new DeliveryInfoDetail();
                                // Missing fields fall back to defaults: status and cod become 0,
                                // and every string field becomes "".
                                int status = destinationObj.has("status")?destinationObj.getInt("status"):0;
                                senderDetail.setStatus(status);
                                senderDetail.setIndex(index);
                                senderDetail.setAddress(destinationObj.has("address")?destinationObj.getString("address"):"");
                                senderDetail.setName(destinationObj.has("name")?destinationObj.getString("name"):"");
                                senderDetail.setPhone(destinationObj.has("phone")?destinationObj.getString("phone"):"");
                                senderDetail.setLatitude(destinationObj.has("latitude")?destinationObj.getString("latitude"):"");
                                senderDetail.setLongitude(destinationObj.has("longitude")?destinationObj.getString("longitude"):"");
                                senderDetail.setCod(destinationObj.has("cod")?destinationObj.getInt("cod"):0);
                                senderDetail.setWeight(destinationObj.has("weight")?destinationObj.getString("weight"):"");
                                senderDetail.setType( destinationObj.has("type")?destinationObj.getString("type"):"");
                                senderDetail.setDetail(destinationObj.has("detail")?destinationObj.getString("detail"):"");
                                ((TextView) findViewById(R.id.sourceAddressDeliveryTxt)).setText(senderDetail.getAddress());
                                ((TextView) findViewById(R.id.receiver_info_txt)).setText(String.format("%s | %s",senderDetail.getName(),senderDetail.getPhone()));
                                ((ImageButton)findViewById(R.id.button_call)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // ACTION_DIAL opens the dialer with the sender's number
                                        // filled in. It does not place the call, so no call
                                        // permission is needed.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + senderDetail.getPhone()));
                                        startActivity(intent);
                                    }
                                });
                                ((TextView) findViewById(R.id.sourceAddressDeliveryTxt)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the sender address dials the same number as the
                                        // call button.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + senderDetail.getPhone()));
                                        startActivity(intent);
                                    }
                                });

                            } else {
                                // Receivers are built with the same defaults as the sender and are
                                // collected for the list.
                                detail = new DeliveryInfoDetail();
                                int status = destinationObj.has("status")?destinationObj.getInt("status"):0;
                                detail.setStatus(status);
                                detail.setIndex(index);
                                detail.setAddress(destinationObj.has("address")?destinationObj.getString("address"):"");
                                detail.setName(destinationObj.has("name")?destinationObj.getString("name"):"");
                                detail.setPhone(destinationObj.has("phone")?destinationObj.getString("phone"):"");
                                detail.setLatitude(destinationObj.has("latitude")?destinationObj.getString("latitude"):"");
                                detail.setLongitude(destinationObj.has("longitude")?destinationObj.getString("longitude"):"");
                                detail.setCod(destinationObj.has("cod")?destinationObj.getInt("cod"):0);
                                detail.setWeight(destinationObj.has("weight")?destinationObj.getString("weight"):"");
                                detail.setType(   destinationObj.has("type")?destinationObj.getString("type"):"");
                                detail.setDetail(destinationObj.has("detail")?destinationObj.getString("detail"):"");
                            }

                            // detail stays null for the sender entry, so the sender never appears
                            // among the receivers.
                            if(detail!=null){
                                deliveryDetails.add(detail);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sorting by index makes the list order independent of the array order. Indices 3,
                // 1, 2 are listed as 1, 2, 3.
                if (deliveryDetails.size() > 0) {
                    Collections.sort(deliveryDetails, new Comparator<DeliveryInfoDetail>() {
                        @Override
                        public int compare(DeliveryInfoDetail v1, DeliveryInfoDetail v2) {
                            return Integer.valueOf(v1.getIndex()).compareTo(v2.getIndex());
                        }
                    });
                }

                // The adapter is set even when no receiver parsed, which gives an empty visible
                // list.
                DeliveryReceiverDetailAdapter adapter = new DeliveryReceiverDetailAdapter(this, deliveryDetails);
                receiversRecyclerView.setHasFixedSize(true);
                receiversRecyclerView.setAdapter(adapter);
                receiversRecyclerView.setVisibility(View.VISIBLE);
                // The sender line reads "name  |  phone", or only the phone when the name is
                // empty. It is left unchanged when there is no phone.
                if (senderDetail != null) {
                    if (!TextUtils.isEmpty(senderDetail.getPhone())) {
                        String senderInfo = (!TextUtils.isEmpty(senderDetail.getName()) ? senderDetail.getName() + "  |  " : "") + senderDetail.getPhone();
                        ((TextView) findViewById(R.id.senderInfo)).setText(senderInfo);
                    }
                    ((TextView) findViewById(R.id.senderLocation)).setText(senderDetail.getAddress());
                    // The null check guards the field, and the details view is revealed only when
                    // the sender has detail text.
                    if (!TextUtils.isEmpty(senderDetail.getDetail()) && senderDetailsView != null) {
                        senderDetailsView.setVisibility(View.VISIBLE);
                    }
                }
            }



        } else {
            // Rides show the plain source and destination container instead of the delivery lists.
            findViewById(R.id.deliveryPlacesContainer).setVisibility(View.GONE);
            findViewById(R.id.ridePlacesContainer).setVisibility(View.VISIBLE);
        }

        String tPickUpInst = GeneralFunctions.getJsonValue("tPickUpIns", data);

        // The car type is hidden for deliveries but still receives its text below.
        if(isDelivery){
            findViewById(R.id.carTypeTxt).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.carTypeTxt)).setText(GeneralFunctions.getJsonValue("carTypeName", data));

        // Status matching below uses contains in a fixed order: Canceled, then Finished, then
        // Active or On Going Trip. A value containing several of these words takes the first
        // match.
        String iActive = GeneralFunctions.getJsonValue("iActive", data);

        ratingFlag = GeneralFunctions.getJsonValue("is_rating", data);

        if (ratingFlag.equalsIgnoreCase("No") && iActive.contains("Finished")) {
            String isRated = getIntent().getStringExtra("IsRated");
            if (!"Yes".equals(isRated)) {

            }
        }

        // Both chips turn red, and the status line shows the "you canceled" text followed by the
        // reason inserted into the reason format string.
        if (iActive.contains("Canceled")) {
            ((Chip) findViewById(R.id.statusChip)).setChipBackgroundColorResource(R.color.error_color);
            ((Chip) findViewById(R.id.statusChip)).setChipStrokeColorResource(R.color.error_color);
            ((Chip) findViewById(R.id.statusChip)).setText(generalFunctions.getLabel("", "LBL_CANCELLED"));
            statusInTripChip.setChipBackgroundColorResource(R.color.error_color);
            statusInTripChip.setChipStrokeColorResource(R.color.error_color);
            statusInTripChip.setText(generalFunctions.getLabel("", "LBL_CANCELLED"));
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
            tripStatusTxt.setVisibility(View.VISIBLE);
            tripStatusTxt.setText(String.format("%s\n%s", getString(R.string.you_canceled_trip), String.format(getString(R.string.reason_format_text), GeneralFunctions.getJsonValue("vCancelReason", data))));
        } else if (iActive.contains("Finished")) {
            ((Chip) findViewById(R.id.statusChip)).setChipStrokeColorResource(R.color.active_color);
            ((Chip) findViewById(R.id.statusChip)).setChipBackgroundColorResource(R.color.active_color);
            ((Chip) findViewById(R.id.statusChip)).setText(getString(R.string.finished));
            // Only finished trips reveal the invoice email line.
            statusInTripChip.setChipStrokeColorResource(R.color.active_color);
            statusInTripChip.setChipBackgroundColorResource(R.color.active_color);
            statusInTripChip.setText(generalFunctions.getLabel("", "LBL_FINISHED_TRIP_TXT"));
            invoiceEmailTxt.setVisibility(View.VISIBLE);
        } else if (iActive.contains("Active") || iActive.contains("On Going Trip")) {
            ((Chip) findViewById(R.id.statusChip)).setChipBackgroundColorResource(R.color.white);
            ((Chip) findViewById(R.id.statusChip)).setChipStrokeColorResource(R.color.active_color);
            ((Chip) findViewById(R.id.statusChip)).setTextColor(getResources().getColor(R.color.active_color));
            ((Chip) findViewById(R.id.statusChip)).setText(getString(isDelivery?R.string.delivering:R.string.going));
            // Running trips read "delivering" or "going" depending on isDelivery, with different
            // colours for the two chips.
            statusInTripChip.setChipBackgroundColorResource(R.color.green_02);
            statusInTripChip.setChipStrokeColorResource(R.color.active_color);
            statusInTripChip.setTextColor(getResources().getColor(R.color.green_07));
            statusInTripChip.setText(getString(isDelivery?R.string.delivering:R.string.going));
        } else {
            ((Chip) findViewById(R.id.statusChip)).setChipBackgroundColorResource(R.color.active_color);
            ((Chip) findViewById(R.id.statusChip)).setText(iActive);
            // Any other status is shown as its raw iActive text.
            statusInTripChip.setChipBackgroundColorResource(R.color.active_color);
            statusInTripChip.setText(iActive);

        }

        String vTripPaymentMode = GeneralFunctions.getJsonValue("vTripPaymentMode", data);
        // Only an exact "Cash" counts as cash. Every other value, including empty, shows the card
        // label.
        if (vTripPaymentMode.equals("Cash")) {
                ((TextView) findViewById(R.id.paymentTypeTxt)).setText(getString(R.string.cash));
        } else {
            ((TextView) findViewById(R.id.paymentTypeTxt)).setText(generalFunctions.getLabel("Card Payment", "LBL_CARD_PAYMENT"));
        }

        // This runs after the status block, so for a driver cancel it hides the invoice line even
        // when Finished showed it, and replaces any status text already set.
        String eCancelled = GeneralFunctions.getJsonValue("eCancelled", data);
        if (eCancelled.equals("Yes")) {
            invoiceEmailTxt.setVisibility(View.GONE);
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
            tripStatusTxt.setVisibility(View.VISIBLE);
            String text = generalFunctions.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + "\n" + GeneralFunctions.getJsonValue("vCancelReason", data);
            tripStatusTxt.setText(text);
        }


        // Clears the value stored under SAVED_DATA_KEY each time the details are populated.
        generalFunctions.removeValue(AppConstants.SAVED_DATA_KEY);

        JSONArray fareDetailsArr = null;

        // The photo section appears for service trips (eType "UberX") or fixed-fare trips,
        // compared without regard to case.
        if (GeneralFunctions.getJsonValue("eType", data).equalsIgnoreCase("UberX") || GeneralFunctions.getJsonValue("eFareType", data).equalsIgnoreCase("Fixed")) {
            findViewById(R.id.photoArea).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.beforeImgHTxt)).setText(generalFunctions.getLabel("", "LBL_BEFORE_SERVICE"));
            ((TextView) findViewById(R.id.afterImgHTxt)).setText(generalFunctions.getLabel("", "LBL_AFTER_SERVICE"));

            // Each image area is shown only when its URL is non-empty. The URL is kept in a field
            // so onClick can open it full size.
            String image1 = GeneralFunctions.getJsonValue("vBeforeImage", data);
            if (!TextUtils.isEmpty(image1)) {
                findViewById(R.id.beforeServiceArea).setVisibility(View.VISIBLE);
                beforeImageUrl = GeneralFunctions.getJsonValue("vBeforeImage", data);
                loadServiceImage(beforeImageUrl, findViewById(R.id.iv_before_img), "before");
            } else {
                findViewById(R.id.beforeServiceArea).setVisibility(View.GONE);
            }
            String image2 = GeneralFunctions.getJsonValue("vAfterImage", data);
            if (!TextUtils.isEmpty(image2)) {
                findViewById(R.id.afterServiceArea).setVisibility(View.VISIBLE);
                afterImageUrl = GeneralFunctions.getJsonValue("vAfterImage", data);
                loadServiceImage(afterImageUrl, findViewById(R.id.iv_after_img), "after");
            } else {
                findViewById(R.id.afterServiceArea).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.sourceAddressTxt)).setText(GeneralFunctions.getJsonValue("tSaddress", data));

        } else {
            findViewById(R.id.photoArea).setVisibility(View.GONE);
        }

            // Fare rows are built only when the JSON contains the key, so older payloads leave the
            // fare section empty.
            if (generalFunctions.hasJsonKey("HistoryFareDetailsNewArr", data)) {
                fareDetailsArr = generalFunctions.getJsonArray("HistoryFareDetailsNewArr", data);
            }

        // The active flag passed here comes from a contains check on the status text.
        if (fareDetailsArr != null) {
            addFareDetails(fareDetailsArr, iActive.contains("Active"));
        }

        // Active trips also hide the thank-you header, on top of the hiding done in the
        // in-progress branch.
        if (iActive.contains("Active")) {
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
        }
        String eIconType = GeneralFunctions.getJsonValue("eIconType", data);
        // Unlike the contains checks above, this needs the whole status to equal "On Going Trip",
        // ignoring case, along with a Ride type and a Car icon.
        if ("Ride".equalsIgnoreCase(type) && "Car".equalsIgnoreCase(eIconType) && "On Going Trip".equalsIgnoreCase(iActive)) {
            transportContractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment receives the raw trip JSON string under its own key, which the
                    // click handler captures from the local variable.
                    TransportContractFragment contractFragment = new TransportContractFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(TransportContractFragment.TRIP_DATA_KEY, data);
                    contractFragment.setArguments(bundle);
                    contractFragment.show(getSupportFragmentManager().beginTransaction(), TransportContractFragment.TAG);
                }
            });
            // Otherwise the button keeps the layout's default visibility and has no listener.
            transportContractButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on isDelivery already being set by populateTripDetails, which is why onCreate calls
     * this second.
     */
    public void setupLabels() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(generalFunctions.getLabel("", isDelivery?"LBL_DELIVERY_DETAILS":"LBL_RECEIPT_HEADER_TXT"));
        }
        String emailTxt = generalFunctions.getLabel("", "LBL_EMAIL_INVOICE");
        SpannableString spannableString = new SpannableString(emailTxt);
        // The text before the first colon is bolded. For "Invoice: by email", "Invoice" becomes
        // bold. The label must contain a colon, because indexOf returns -1 without one and setSpan
        // rejects that range.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, emailTxt.indexOf(":"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        invoiceEmailTxt.setText(spannableString);
        ((TextView) findViewById(R.id.headerTxt)).setText(isDelivery?getString(R.string.thanks_for_choose_us):generalFunctions.getLabel("", "LBL_THANKS_RIDING_TXT"));
        ((TextView) findViewById(R.id.historyNoHTxt)).setText(generalFunctions.getLabel("", "LBL_BOOKING"));
        ((TextView) findViewById(R.id.dateTxt)).setText(generalFunctions.getLabel("", "LBL_TRIP_REQUEST_DATE_TXT"));
        ((TextView) findViewById(R.id.chargesHTxt)).setText(generalFunctions.getLabel(getString(R.string.fare), "LBL_CHARGES_TXT"));

    }


    @Override
    public void onClick(View v) {

        // Routes taps by view id. The image areas open the URLs stored by populateTripDetails, and
        // the tolls button shows the tolls label in a simple dialog.
        switch (v.getId()) {
            case R.id.tv_message:
                loadReceipt();
                break;
            case R.id.tolls_info_button:
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
                alertDialog.setTitle(R.string.text_detail);
                alertDialog.setMessage(generalFunctions.getLabel("", "LBL_TOLLS_INFO"));
                alertDialog.setPositiveButton(R.string.text_ok, (dialog, which) -> onDialogDismiss(dialog, which));
                alertDialog.show();

                break;
            case R.id.beforeServiceArea:
                // A new launcher is created on each tap, using this activity as its context.
                ActivityLauncher activityNavigator = new ActivityLauncher(getContextActivity());
                activityNavigator.openImage(beforeImageUrl);
                break;
            case R.id.afterServiceArea:
                ActivityLauncher activityNavigator1 = new ActivityLauncher(getContextActivity());
                activityNavigator1.openImage(afterImageUrl);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The menu cancel follows the same path as the cancel button and needs the driver-details
        // map to be present.
        if (item.getItemId() == R.id.menu_cancel_trip) {
            HashMap tripData= (HashMap)getIntent().getSerializableExtra("TripDataFromDriverDetails");
            boolean isDelivery = "Deliver".equals(tripData.get("eType"));
            showConfirmDialog(isDelivery?getString(R.string.message_cancel_delivery): LabelStrings.getInstance().tripCancel, LabelStrings.getInstance().tripCancelConfirmButton, LabelStrings.getInstance().cancel, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives helpers such as GeneralFunctions, the inflater lookup and ActivityLauncher this
     * activity as their context.
     */
    public Context getContextActivity() {
        return HistoryDetailActivity.this;
    }
}
