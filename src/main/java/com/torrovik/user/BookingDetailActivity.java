/*
 * Shows a booking's receipt-style details from a JSON string passed in the "TripData" intent
 * extra, and lets the user cancel the booking. onCreate binds the views. populateTripDetails then
 * fills text and visibility from the JSON and wires the cancel and transport-contract buttons, and
 * bindStaticLabels sets fixed labels. Cancelling runs showConfirmDialog, then the CancelTripDialog
 * reason prompt, then cancelBooking, which posts to the API and either finishes the screen or
 * shows the server message. iTripId is filled by populateTripDetails and is the booking id
 * cancelBooking sends, so it must be set before any cancel request.
 */
package com.torrovik.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnevan.TransportContractFragment;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.ActivityLauncher;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.model.response.PagingResponse;

import io.reactivex.functions.Function;

import com.common.AppConstants;
import com.common.AppUtils;
import com.torrovik.common.config.LabelStrings;
import com.dialog.CancelTripDialog;

public class BookingDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Helper for label lookup, formatting, messages and session handling; it is created at the
     * start of onCreate, before any method that uses it runs.
     */
    public GeneralFunctions generalFunc;
    MaterialToolbar toolbar;
    MaterialButton cancelButton;
    LinearLayout afterServiceArea;
    LinearLayout beforeServiceArea;
    MaterialButton transportContractButton;

    /**
     * Links opened when the before- or after-service areas are tapped; both start empty.
     */
    String beforeImageUrl = "", afterImageUrl = "";

    /**
     * Booking id read from the "iCabBookingId" key of TripData in populateTripDetails and sent by
     * cancelBooking.
     */
    String iTripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_detail);

        generalFunc = new GeneralFunctions(this);

        toolbar = findViewById(R.id.toolbar);
        // Must be found before populateTripDetails runs, since that method sets this button's
        // visibility and click listener.
        cancelButton = findViewById(R.id.cancelTripButton);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        afterServiceArea = findViewById(R.id.afterServiceArea);
        beforeServiceArea = findViewById(R.id.beforeServiceArea);

        // populateTripDetails reads generalFunc, cancelButton and transportContractButton, so
        // these assignments have to come first.
        transportContractButton = (MaterialButton)findViewById(R.id.transportContract);

        populateTripDetails();

        // Runs after populateTripDetails, so headerTxt gets its text here but stays hidden,
        // because populateTripDetails already set it GONE.
        bindStaticLabels();

        // Only the two photo areas are wired here; the tolls button is wired in bindStaticLabels
        // and the cancel button in populateTripDetails.
        afterServiceArea.setOnClickListener(this);
        beforeServiceArea.setOnClickListener(this);
    }

    /**
     * Builds a two-button confirmation in which the negative button runs handleCancelChoice and
     * the positive one only closes the dialog. Both callers shown pass the trip-cancel confirm
     * label as cancelButtonText and the cancel label as acceptButtonText, so the confirming choice
     * is the negative button.
     */
    public void showConfirmDialog(
            String dialogMessage,
            String cancelButtonText,
            String acceptButtonText,
            boolean isCancelable
    ) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setTitle(R.string.title_notification);
        // Back press or an outside touch cannot close this dialog, so one of the buttons must be
        // chosen; this is separate from the isCancelable argument.
        alertDialog.setCancelable(false);

        alertDialog.setMessage(dialogMessage);
        alertDialog.setNegativeButton(cancelButtonText, (dialog, which) -> handleCancelChoice(isCancelable, dialog, which));
        alertDialog.setPositiveButton(acceptButtonText, (dialog, which) -> cancelDialog(dialog, which));

        alertDialog.create().show();
    }

    /**
     * With isCancelable true the reason prompt follows; with false the home screen is reloaded
     * instead. Each caller shown passes true.
     */
    private void handleCancelChoice(boolean isCancelable, DialogInterface dialog, int which) {
        dialog.cancel();

        if (isCancelable) {
            showFeedbackDialog();
        } else {
            generalFunc.reloadHome();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Serves as the CancelTripDialog listener through a method reference in showFeedbackDialog.
     */
    private void cancelBookingWithReason(String reason)
    {
        cancelBooking(reason);
    }

    /**
     * Sends the cancellation with the user type, member id, iTripId and reason. The request runs
     * on the io scheduler and the response string is parsed on computation. Results reach the
     * subscriber on the main thread, so views and dialogs can be touched there. The subscription
     * is kept in disposables.
     */
    public void cancelBooking(String reason) {
        disposables.add(
                apiService.cancelBooking(AppConstants.USER_TYPE, generalFunc.getMemberId(), iTripId, reason)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String response) {
                                PagingResponse pagingResponse = new PagingResponse();

                                // A null or empty body is treated as an expired session rather
                                // than an error, so onNext routes it to handleSessionExpired.
                                if (response == null || response.equals("")) {
                                    pagingResponse.setSessionExpired(true);
                                } else {
                                    // The error flag is set when checkDataAvail reports no data
                                    // under the action key.
                                    pagingResponse.setError(!GeneralFunctions.checkDataAvail(AppConstants.KEY_ACTION, response));
                                    pagingResponse.setTitle(GeneralFunctions.getJsonValue(AppConstants.KEY_TITLE, response));
                                    // The response's message text is used as a label key, with an
                                    // empty default.
                                    pagingResponse.setMessage(generalFunc.getLabel("", GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, response)));
                                }

                                return pagingResponse;
                            }
                        })
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new com.network.ApiSubscriber<PagingResponse>() {

                            @Override
                            protected void onStart() {
                                super.onStart();
                                // The spinner appears on subscription; onNext and onError each
                                // hide it again.
                                showLoading(true, null);
                            }

                            @Override
                            public void onNext(PagingResponse pagingResponse) {
                                showLoading(false, null);
                                if (pagingResponse.isSessionExpired()) {
                                    generalFunc.handleSessionExpired();
                                } else if (pagingResponse.isError()) {
                                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(BookingDetailActivity.this);
                                    builder.setMessage(pagingResponse.getMessage());

                                    builder.setPositiveButton(LabelStrings.getInstance().okButton, (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                                    // The activity finishes only once this dialog is dismissed,
                                    // whether through OK or otherwise, and reports RESULT_OK to
                                    // its caller even on this error path.
                                    builder.setOnDismissListener(dialog -> {
                                        setResult(RESULT_OK);
                                        finish();
                                    });
                                    builder.show();
                                } else {
                                    // On success the screen closes without setting a result.
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showLoading(false, null);
                                // Transport failures show a general error and leave the screen
                                // open.
                                generalFunc.showGeneralMessage("", getString(R.string.message_general_error));
                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }

    /**
     * The listener is attached after show; the reason the user enters flows to
     * cancelBookingWithReason and then cancelBooking.
     */
    public void showFeedbackDialog() {
        CancelTripDialog cancelDialog = new CancelTripDialog(this);
        cancelDialog.show();
        cancelDialog.setListener(this::cancelBookingWithReason);
    }

    /**
     * The receipt request reads the "iTripId" key of TripData fresh from the intent rather than
     * using the iTripId field.
     */
    public void loadReceipt() {
        disposables.add(
                apiService.getReceipt(AppConstants.USER_TYPE, GeneralFunctions.getJsonValue("iTripId", getIntent().getStringExtra("TripData")))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                                 @Override
                                 public PagingResponse apply(String response) {
                                     PagingResponse pagingResponse = new PagingResponse();

                                     // Same rule as cancelBooking: an empty or null body means an
                                     // expired session.
                                     if (response == null || response.equals("")) {
                                         pagingResponse.setSessionExpired(true);
                                     } else {
                                         // This mapping never sets the error flag, and both
                                         // non-expired branches in onNext show the message through
                                         // getLabel in the same way.
                                         pagingResponse.setTitle(GeneralFunctions.getJsonValue(AppConstants.KEY_TITLE, response));
                                         pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, response));
                                     }

                                     return pagingResponse;
                                 }
                             }
                        )
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new com.network.ApiSubscriber<PagingResponse>() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                showLoading(true, null);
                            }

                            @Override
                            public void onNext(PagingResponse pagingResponse) {
                                showLoading(false, null);
                                if (pagingResponse.isSessionExpired()) {
                                    generalFunc.handleSessionExpired();
                                } else if (pagingResponse.isError()) {
                                    generalFunc.showGeneralMessage("", generalFunc.getLabel("", pagingResponse.getMessage()));
                                } else {
                                    generalFunc.showGeneralMessage("", generalFunc.getLabel("", pagingResponse.getMessage()));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showLoading(false, null);
                                // Any failure here goes through handleSessionExpired rather than a
                                // general message.
                                generalFunc.handleSessionExpired();
                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
    }

    /**
     * Each value is looked up in the TripData JSON string by key. Results are compared as strings,
     * so a missing key is checked via equals("").
     */
    public void populateTripDetails() {
        String TripData = getIntent().getStringExtra("TripData");

        iTripId = GeneralFunctions.getJsonValue("iCabBookingId", TripData);

        ((TextView) findViewById(R.id.historyNoVTxtHorizontal)).setText("#" + generalFunc.formatAmount(GeneralFunctions.getJsonValue("vBookingNo", TripData)));
        ((TextView) findViewById(R.id.etypeTxt)).setText(generalFunc.formatDate(GeneralFunctions.getJsonValue("dBooking_dateOrig", TripData), AppUtils.dateTimeSqlFormat, AppUtils.dateTimeFormatDmy));
        ((TextView) findViewById(R.id.sourceAddressTxt)).setText(GeneralFunctions.getJsonValue("vSourceAddresss", TripData));
        ((TextView) findViewById(R.id.price_text_view)).setText(GeneralFunctions.getJsonValue("price", TripData));
        ((TextView) findViewById(R.id.destAddressTxt)).setText(GeneralFunctions.getJsonValue("tDestAddress", TripData));

        // With no destination, the source address line is hidden too.
        if (GeneralFunctions.getJsonValue("tDestAddress", TripData).equals("")) {
            findViewById(R.id.sourceAddressTxt).setVisibility(View.GONE);
        }

        findViewById(R.id.historyNoVTxtHorizontal).setVisibility(View.VISIBLE);

        (findViewById(R.id.driverInTripView)).setVisibility(View.GONE);
        findViewById(R.id.headerTxt).setVisibility(View.GONE);

        String eType = GeneralFunctions.getJsonValue("eType", TripData);

        findViewById(R.id.ridePlacesContainer).setVisibility(View.VISIBLE);
        GeneralFunctions.getJsonValue("tPickUpIns", TripData);

        ((TextView) findViewById(R.id.carTypeTxt)).setText(GeneralFunctions.getJsonValue("vehicleType", TripData));

        final String eStatus = GeneralFunctions.getJsonValue("eStatus", TripData);
        // The cancel button is shown for every booking, whatever eStatus holds.
        cancelButton.setVisibility(View.VISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(
                        LabelStrings.getInstance().cancelBooking,
                        LabelStrings.getInstance().tripCancelConfirmButton,
                        LabelStrings.getInstance().cancel,
                        true
                );
            }
        });

        // Exact, case-sensitive match on "Cash"; any other value, empty included, shows the card
        // payment label.
        if (GeneralFunctions.getJsonValue("ePayType", TripData).equals("Cash")) {
            ((TextView) findViewById(R.id.paymentTypeTxt)).setText(getString(R.string.cash));
        } else {
            ((TextView) findViewById(R.id.paymentTypeTxt)).setText(generalFunc.getLabel("Card Payment", "LBL_CARD_PAYMENT"));
        }

        // Cancelled bookings hide the invoice email group. Their status text is the prefix label,
        // a space, then vCancelReason.
        if (GeneralFunctions.getJsonValue("eCancelled", TripData).equals("Yes")) {
            findViewById(R.id.invoiceEmailGroup).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tripStatusTxt)).setText(generalFunc.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + GeneralFunctions.getJsonValue("vCancelReason", TripData));
        }

        generalFunc.logScreen(AppConstants.SCREEN_NAME);
        // eType "UberX" or eFareType "Fixed" (case-insensitive) shows the photo area and replaces
        // the source text with tSaddress; setting that text does not unhide the line if the
        // empty-destination check hid it. Other bookings hide the photo area.
        if (GeneralFunctions.getJsonValue("eType", TripData).equalsIgnoreCase("UberX") || GeneralFunctions.getJsonValue("eFareType", TripData).equalsIgnoreCase("Fixed")) {
            findViewById(R.id.photoArea).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.beforeImgHTxt)).setText(generalFunc.getLabel("", "LBL_BEFORE_SERVICE"));
            ((TextView) findViewById(R.id.afterImgHTxt)).setText(generalFunc.getLabel("", "LBL_AFTER_SERVICE"));
            ((TextView) findViewById(R.id.sourceAddressTxt)).setText(GeneralFunctions.getJsonValue("tSaddress", TripData));
        } else
            findViewById(R.id.photoArea).setVisibility(View.GONE);

        if (eStatus.contains("Active")) {
            findViewById(R.id.headerTxt).setVisibility(View.GONE);
        }

        String eIconType = generalFunc.getJsonValue("eIconType", TripData);
        // All three checks ignore case. When any fails, the button's listener and visibility stay
        // as the layout defines them.
        if ("Ride".equalsIgnoreCase(eType) && "Car".equalsIgnoreCase(eIconType) && "On Going Trip".equalsIgnoreCase(eStatus)) {
            transportContractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransportContractFragment transportContractFragment = new TransportContractFragment();
                    Bundle bundle = new Bundle();
                    // The raw TripData string is passed as a Serializable under the fragment's
                    // key.
                    bundle.putSerializable(TransportContractFragment.TRIP_DATA_KEY, TripData);
                    transportContractFragment.setArguments(bundle);
                    transportContractFragment.show(getSupportFragmentManager().beginTransaction(), TransportContractFragment.TAG);
                }
            });
            transportContractButton.setVisibility(View.VISIBLE);
        }
    }

    public void bindStaticLabels() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(generalFunc.getLabel("", "LBL_RECEIPT_HEADER_TXT"));
        }

        // The label is split on colons: text before the first colon becomes the label and the next
        // part the email, so "Email:help" gives "Email" and "help". Index 1 requires at least one
        // colon, and parts after a second colon are dropped.
        String[] mailArr = generalFunc.getLabel("", "LBL_EMAIL_INVOICE").split(":");
        ((TextView) findViewById(R.id.invoiceEmailLabel)).setText(mailArr[0]);
        ((TextView) findViewById(R.id.invoiceEmail)).setText(mailArr[1]);
        ((TextView) findViewById(R.id.headerTxt)).setText(generalFunc.getLabel("", "LBL_THANKS_RIDING_TXT"));
        ((TextView) findViewById(R.id.support_phone_number)).setText(generalFunc.getLabel("", "LBL_PHONENUMBER_STRING"));
        ((TextView) findViewById(R.id.dateTxt)).setText(generalFunc.getLabel("", "LBL_TRIP_REQUEST_DATE_TXT"));

        // The tolls button is wired here, so this method must run for its info dialog to open.
        findViewById(R.id.tolls_info_button).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; only views given this listener reach this switch.
        switch (v.getId()) {
            case R.id.afterServiceArea:
                new ActivityLauncher(this).openURL(afterImageUrl);
                break;
            case R.id.beforeServiceArea:
                new ActivityLauncher(this).openURL(beforeImageUrl);
                break;

            case R.id.tv_message:
                loadReceipt();
                break;
            case R.id.tolls_info_button:
                // Shows the tolls label text in a dialog whose OK button just dismisses it.
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(BookingDetailActivity.this);
                alertDialogBuilder.setTitle(R.string.text_detail);
                alertDialogBuilder.setMessage(generalFunc.getLabel("", "LBL_TOLLS_INFO"));

                alertDialogBuilder.setPositiveButton(R.string.text_ok, (dialog, which) -> dismissDialog(dialog, which));
                alertDialogBuilder.show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home does not return here, so the call also reaches the menu check below and then super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The menu item opens the same confirmation as the cancel button and consumes the event.
        if (item.getItemId() == R.id.menu_cancel_trip) {
            showConfirmDialog(
                    LabelStrings.getInstance().cancelBooking,
                    LabelStrings.getInstance().tripCancelConfirmButton,
                    LabelStrings.getInstance().cancel,
                    true
            );
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
