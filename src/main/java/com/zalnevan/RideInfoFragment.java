/*
 * Runs the passenger's ride-booking panel. It fetches a route from the activity's source to its
 * destination, asks the server for fare estimates, merges those fares into a list of vehicle types
 * built from the activity's driver data, and shows the selected type with its price, seats and
 * image. The maps in vehicleList are shared with VehicleAdapter and handed to MainActivity, and
 * all the code here reads and writes them on the main thread. Booking goes from the book button
 * through a map-tracking pause, a RefreshCabsFinishedEvent and a cancellable three-second
 * countdown, with an optional card check, before the activity is asked to request or schedule the
 * ride. Promo codes, a driver note, the ride-now or ride-later mode and the driver-search dialogs
 * all feed the same state and the book button's look.
 */
package com.zalnevan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.adapter.files.VehicleAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.common.AppConstants;
import com.common.AppUtils;
import com.common.AppPreferences;
import com.event.RefreshCabsFinishedEvent;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.MainActivity;
import com.torrovik.user.R;
import com.torrovik.user.RouteDrawer;
import com.google.android.gms.maps.model.LatLng;
import com.model.GVRouteItem;
import com.model.response.CheckPromoCodeResponse;
import com.model.response.EstimateFareResponse;
import com.model.response.GVRouteResponse;
import com.model.response.PagingResponse;
import com.network.ApiClient;
import com.ui.editBox.MaterialEditText;
import com.ui.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ride information fragment for the passenger app.
 * Shows available vehicle types, pricing, and booking actions.
 */
public class RideInfoFragment extends BaseFragment implements OnClickListener, VehicleAdapter.OnItemClickListener {

    /**
     * Stored into requestCode by updateSlidingPanel when the profile enables ride later or the app
     * type is Ride-Delivery.
     */
    private static final int REQUEST_CODE_RESERVE = 232;
    /**
     * Compared in onActivityResult against the request code of a returned result.
     */
    private static final int REQUEST_CODE_LAUNCH_PROMO_DETAILS = 11001;

    // UI components
    View rootView = null;
    public RelativeLayout rootLayout;
    TextView cashText;
    TextView noServiceText;
    public Button bookButton;

    public RelativeLayout rideContentLayout;
    TextView vehicleTypeText;
    TextView seatsText;
    public TextView timeToPassengerText;
    ImageView vehicleImage;
    ImageView optionImage;
    public RelativeLayout bookButtonArea;

    TextView priceText;
    TextView oldMoneyText;

    private RelativeLayout discountHolder;

    LinearLayout cashButton;
    LinearLayout promotionButton;
    LinearLayout optionButton;
    LinearLayout goNowOrLaterLayout;
    LinearLayout goNowHolder;
    LinearLayout goLaterHolder;
    TextView goNowText;
    TextView goLaterText;
    /**
     * Spinner shown on the book button while drivers are searched; tinted white in initViews and
     * hidden again by resetBookButton and showNoDriversDialog.
     */
    private ProgressBar requestProgress;

    // Data
    MainActivity mainActivity;
    /**
     * Taken from the activity's appHelper in onCreateView and used here for JSON parsing, labels,
     * messages and the member id sent with each request.
     */
    GeneralFunctions generalFunctions;
    /**
     * Set only through newInstance and may be null, in which case fetchRoute skips drawing the
     * route polyline.
     */
    private RouteDrawer routeDrawer;
    /**
     * Built over vehicleList itself, so changes to the list or to its maps appear once a notify
     * call is made.
     */
    public VehicleAdapter vehicleAdapter;
    /**
     * Profile JSON string from the activity, read for the currency symbol, app type, payment mode,
     * ride-later flag and the vStripeCusId value.
     */
    String userData = "";

    /**
     * One map per vehicle type of the current serviceType. buildVehicleList fills iVehicleTypeId,
     * vVehicleType, iPersonSize, vLogo and isHover, and estimateFare adds total_fare,
     * total_fare_old, their ride-later variants, requestNow and rideLate. The same list is read by
     * the adapter and passed to MainActivity through setDriverList.
     */
    List<Map<String, String>> vehicleList = new ArrayList<>();

    // Ride configuration
    public String serviceType;
    /**
     * Defaults to Ride but is replaced from the profile in onCreateView before updateLabels reads
     * it.
     */
    String appType = "Ride";
    /**
     * Read from the RideDeliveryType argument in initViews; an empty value makes updateLabels
     * choose the service type from appType instead.
     */
    String deliveryType = "";
    String currencySymbol = "";
    /**
     * Last route distance from fetchRoute, kept together with duration so applyPromoCode can
     * re-run estimateFare for the same trip.
     */
    String distance = "";
    public String duration = "";
    /**
     * True while ride later is chosen; decides which fare onItemClick shows and which label and
     * background the book button gets.
     */
    boolean rideLater = false;
    /**
     * Once lockSlidingPanel sets this, the panel listener stops resizing the panel when it
     * collapses.
     */
    boolean isSlidingExpanded = false;
    /**
     * Stays 100 unless updateSlidingPanel switches it to REQUEST_CODE_RESERVE.
     */
    public int requestCode = 100;

    /**
     * Promo code suggested by the last fare estimate, with its messages for ride now and ride
     * later below. The mode listeners and estimateFare offer it in a confirm dialog while it
     * differs from the applied promoCode.
     */
    String estimateNowId;
    String estimateNowPrice;
    String estimateLaterPrice;
    /**
     * Position in vehicleList of the shown vehicle type; reset to 0 in onCreateView and
     * re-selected by refreshVehicleList while it is in range.
     */
    public int selectedIndex = 0;

    /**
     * Cleared when a fare estimate says ride later is not offered; from then on setGoLaterEnabled
     * always disables the ride-later option.
     */
    boolean rideLaterAllowed = true;
    public boolean isRideRequested = false;

    // Card payment check state and what to continue with once the card is verified
    boolean cardVerified = true;
    /**
     * Set just before checkPaymentMethod so that verifyCard knows whether to continue with a ride
     * request or with the booking time picker. Each flag is cleared before its action runs, so a
     * later verification does not repeat it.
     */
    boolean bookAfterCardCheck = false;
    boolean startAfterCardCheck = false;

    /**
     * Arguments passed to mainActivity.sendRequestByMethod by the retry listener that
     * showNoDriversDialog installs; stored by setRetryArgs.
     */
    private String retryFirst;
    private String retrySecond;

    /**
     * Three-second timer between pressing book and requesting the ride; cancelled in onDetach,
     * resetBookButton and showCancelRequestDialog.
     */
    private CountDownTimer bookCountdown;
    private CountDownTimer driversBusyCountdown;
    /**
     * Becomes true on the first tick. While it is true, the next startBookCountdown call cancels
     * the countdown instead of restarting it.
     */
    private boolean countdownRunning = false;
    /**
     * Dialog created by showDriversBusy; its negative button shows the seconds left on
     * driversBusyCountdown.
     */
    public AlertDialog driversBusyDialog;

    /**
     * Sets the route drawer directly on the new fragment. Arguments such as RideDeliveryType,
     * reserver and cartype are read later from getArguments, and initViews requires them to be
     * present.
     */
    public static RideInfoFragment newInstance(RouteDrawer routeDrawer) {
        RideInfoFragment fragment = new RideInfoFragment();
        fragment.routeDrawer = routeDrawer;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ride_information_fragment, container, false);

        selectedIndex = 0;
        // The host must be a MainActivity for this cast to succeed. The adapter is also given to
        // the vehicle types dialog, so both views show the same list.
        mainActivity = (MainActivity) getActivity();
        generalFunctions = mainActivity.appHelper;
        vehicleAdapter = new VehicleAdapter(getActivityContext(), vehicleList, generalFunctions);
        mainActivity.vehicleTypesDialog.setTypeAdapter(vehicleAdapter);
        userData = mainActivity.userProfileJson;

        // fetchRoute starts before the views are bound, but its result is delivered later on the
        // main thread, after this method has returned and initViews has bound the views that the
        // fare handling touches.
        fetchRoute();
        initViews();

        // appType has to be read before updateLabels, which chooses the service type from it.
        currencySymbol = GeneralFunctions.getJsonValue("CurrencySymbol", userData);
        appType = GeneralFunctions.getJsonValue("APP_TYPE", userData);

        isSlidingExpanded = false;
        updateLabels();
        updateSlidingPanel(false);

        // Re-applies the collapsed panel height each time the panel collapses, until
        // lockSlidingPanel sets isSlidingExpanded.
        mainActivity.sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (isSlidingExpanded) return;

                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    updateSlidingPanel(false);
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
        });

        // Update button state for reserve mode
        if (getArguments() != null && getArguments().getBoolean("reserver", false)) {
            // The reserver argument opens the panel in ride-later mode: the book button label and
            // the option colors switch to later before any estimate arrives.
            bookButton.setText(R.string.title_go_later);
            rideLater = true;
            goLaterText.setBackgroundResource(R.drawable.option_background_right_selected);
            goLaterText.setTextColor(getResources().getColor(R.color.white));
            goNowText.setBackgroundResource(R.drawable.option_background_left_default);
            goNowText.setTextColor(getResources().getColor(R.color.gray_text));
        }

        return rootView;
    }

    private void initViews() {
        // Arguments must exist and hold RideDeliveryType here, because getArguments() is
        // dereferenced directly and updateLabels later calls equals on the value.
        deliveryType = getArguments().getString("RideDeliveryType");

        rootLayout = rootView.findViewById(R.id.root);
        cashText = rootView.findViewById(R.id.tv_cash);
        bookButton = rootView.findViewById(R.id.button_book_now);
        noServiceText = rootView.findViewById(R.id.noServiceTxt);
        rideContentLayout = rootView.findViewById(R.id.ride_content);
        vehicleTypeText = rootView.findViewById(R.id.tv_vehicle_type);
        seatsText = rootView.findViewById(R.id.tv_number_seats);
        timeToPassengerText = rootView.findViewById(R.id.tv_time_to_passenger);
        vehicleImage = rootView.findViewById(R.id.iv_vehicle);
        optionImage = rootView.findViewById(R.id.iv_option);
        bookButtonArea = rootView.findViewById(R.id.book_button_area);
        priceText = rootView.findViewById(R.id.tv_money);
        oldMoneyText = rootView.findViewById(R.id.tv_money_old);
        // The struck-through old price stays hidden until a selected vehicle has a non-empty old
        // fare.
        oldMoneyText.setVisibility(View.GONE);
        cashButton = rootView.findViewById(R.id.button_cash);
        promotionButton = rootView.findViewById(R.id.button_promotion);
        optionButton = rootView.findViewById(R.id.button_option);

        discountHolder = rootView.findViewById(R.id.discount_holder);
        goNowText = rootView.findViewById(R.id.goNow);
        goLaterText = rootView.findViewById(R.id.goLater);
        goNowHolder = rootView.findViewById(R.id.goNowHolder);
        goLaterHolder = rootView.findViewById(R.id.goLaterHolder);
        goNowOrLaterLayout = rootView.findViewById(R.id.goNowOrLater);

        requestProgress = rootView.findViewById(R.id.requestProgress);
        // Below API 21 the indeterminate drawable is wrapped and tinted white through
        // DrawableCompat. Newer versions use a SRC_IN color filter, which keeps the drawable's
        // shape and replaces its color with white.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable progressDrawable = DrawableCompat.wrap(requestProgress.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(requireActivity(), R.color.white));
            requestProgress.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            requestProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }

        // showNoDriversDialog later replaces this listener, switching the button between a retry
        // request and the normal booking flow.
        bookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookNowClicked();
            }
        });

        // The fragment's onClick handles the option button and the ride content area. The mode
        // holders get separate listener fields so that setBookingLocked can detach and restore
        // them.
        rideContentLayout.setOnClickListener(this);
        promotionButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        discountHolder.setOnClickListener(this);
        goNowHolder.setOnClickListener(goNowClickListener);
        goLaterHolder.setOnClickListener(goLaterClickListener);
    }

    /**
     * Switches to ride now, restyles the options and re-selects the current vehicle so its
     * ride-now fare is shown. If the last estimate suggested a promo code other than the applied
     * one, the promo is offered again with the ride-now message.
     */
    private OnClickListener goNowClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            rideLater = false;
            selectGoNow();
            if (vehicleAdapter != null) {
                vehicleAdapter.setRideLater(rideLater);
                refreshVehicleList();
            }
            if (!TextUtils.isEmpty(estimateNowId) && !estimateNowId.equals(getPromoCode()) && !TextUtils.isEmpty(estimateNowPrice)) {
                showConfirmDialog(estimateNowId, estimateNowPrice, false);
            }
        }
    };

    /**
     * Mirrors goNowClickListener for ride later, offering the suggested promo with the ride-later
     * message.
     */
    private OnClickListener goLaterClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            rideLater = true;
            selectGoLater();
            if (vehicleAdapter != null) {
                vehicleAdapter.setRideLater(rideLater);
                refreshVehicleList();
            }
            if (!TextUtils.isEmpty(estimateNowId) && !estimateNowId.equals(getPromoCode()) && !TextUtils.isEmpty(estimateLaterPrice)) {
                showConfirmDialog(estimateNowId, estimateLaterPrice, false);
            }
        }
    };

    /**
     * Changes only the look: option backgrounds, text colors, and the book button's label and
     * background. The callers set rideLater themselves.
     */
    private void selectGoNow() {
        try {
            goNowText.setBackgroundResource(R.drawable.option_background_left_selected);
            goNowText.setTextColor(getResources().getColor(R.color.white));
            goLaterText.setBackgroundResource(R.drawable.option_background_right_default);
            goLaterText.setTextColor(getResources().getColor(R.color.gray_text));
            bookButton.setText(R.string.title_book_now);
            bookButton.setBackgroundResource(R.drawable.background_button_states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectGoLater() {
        try {
            goLaterText.setBackgroundResource(R.drawable.option_background_right_selected);
            goLaterText.setTextColor(getResources().getColor(R.color.white));
            goNowText.setBackgroundResource(R.drawable.option_background_left_default);
            goNowText.setTextColor(getResources().getColor(R.color.gray_text));
            bookButton.setText(R.string.title_go_later);
            bookButton.setBackgroundResource(R.drawable.background_button_blue_light_states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onItemClick with the selected vehicle's requestNow flag; updateBookButton then
     * decides whether booking is possible.
     */
    public void setGoNowEnabled(boolean enabled) {
        goNowHolder.setEnabled(enabled);
        updateBookButton();
    }

    public void setGoLaterEnabled(boolean enabled) {
        // Once rideLaterAllowed is false the option stays disabled whatever the caller passes.
        enabled = rideLaterAllowed ? enabled : false;
        goLaterHolder.setEnabled(enabled);
        updateBookButton();
    }

    /**
     * Disables booking when neither mode is available. Otherwise it enables the button and falls
     * back to ride now when ride later is disabled or not allowed. For example, rideLater true
     * with the later holder disabled becomes false, and the ride-now styling and adapter flag are
     * applied.
     */
    private void updateBookButton() {
        if (!goNowHolder.isEnabled() && !goLaterHolder.isEnabled()) {
            bookButton.setEnabled(false);
            bookButton.setBackground(ContextCompat.getDrawable(getActivityContext(), R.drawable.background_button_disable));
        } else {
            bookButton.setEnabled(true);
            if (!rideLaterAllowed || !goLaterHolder.isEnabled()) {
                rideLater = false;
            }
            if (rideLater) {
                selectGoLater();
            } else {
                selectGoNow();
            }
            if (vehicleAdapter != null) {
                vehicleAdapter.setRideLater(rideLater);
                vehicleAdapter.notifyDataSetChanged();
            }
        }
    }

    public void showNoService() {
        noServiceText.setVisibility(View.VISIBLE);
    }

    public void hideNoService() {
        // The null check covers calls made before initViews has bound this view.
        if (noServiceText != null) {
            noServiceText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-service text only when the activity's driver list is empty, whatever the
     * service type.
     */
    public void updateNoService() {
        if (mainActivity != null && mainActivity.driverIds.size() == 0) {
            showNoService();
        } else {
            hideNoService();
        }
    }

    /**
     * An empty vStripeCusId in the profile sends the user to add a card; otherwise they confirm or
     * change the saved card first.
     */
    public void checkPaymentMethod() {
        String vStripeCusId = GeneralFunctions.getJsonValue("vStripeCusId", userData);
        if (vStripeCusId.equals("")) {
            mainActivity.openCardPayment(true);
        } else {
            showCardConfirmDialog();
        }
    }

    /**
     * Reuses the input dialog layout with its edit box made uneditable and only the message shown.
     * Confirm runs verifyCard, which resumes the pending booking step; Change reopens card
     * payment; Cancel only closes the dialog.
     */
    public void showCardConfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setTitle("");
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_input_dialog, null);
        builder.setView(dialogView);

        final MaterialEditText inputEditText = (MaterialEditText) dialogView.findViewById(R.id.material_edit_text);
        final TextView message = (TextView) dialogView.findViewById(R.id.tv_message);
        AppUtils.disableEditing((EditText) inputEditText);

        message.setVisibility(View.VISIBLE);
        message.setText(LabelStrings.getInstance().paymentAlertTitle);

        builder.setPositiveButton(LabelStrings.getInstance().tripCancelConfirmButton, (dialog, which) -> {
            dialog.cancel();
            verifyCard();
        });

        builder.setNeutralButton(LabelStrings.getInstance().change, (dialog, which) -> {
            dialog.cancel();
            mainActivity.openCardPayment(true);
        });

        builder.setNegativeButton(LabelStrings.getInstance().cancel, (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Sends only the member id. A computation thread parses the reply into a PagingResponse: an
     * empty body marks an error, otherwise the action flag decides success, and on failure the
     * server message is kept for display.
     */
    public void verifyCard() {
        String url = generalFunctions.getMemberId();
        disposables.add(apiService.checkCard(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        if (responseString != null && !responseString.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.KEY_ACTION, responseString);
                            response.setDataAvailable(isDataAvail);

                            if (!isDataAvail) {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, responseString));
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((PagingResponse) o);
                    }

                    public void handleResponse(PagingResponse response) {
                        // On success the card counts as verified and the pending step runs. A
                        // pending booking repeats the request logic at the end of the countdown in
                        // startBookCountdown, and a pending ride-later start opens the booking
                        // time picker.
                        showLoader(false, null);
                        if (!response.isError()) {
                            if (response.isDataAvailable()) {
                                cardVerified = true;

                                if (bookAfterCardCheck) {
                                    bookAfterCardCheck = false;
                                    // For deliveries without a destination the add-destination
                                    // message is shown, and the delivery details open in either
                                    // case.
                                    if (mainActivity.getCurrentRideType().equals("Deliver")) {
                                        if (!mainActivity.hasDestination()) {
                                            generalFunctions.showGeneralMessage("", LabelStrings.getInstance().addDestMsgDeliverItem);
                                        }
                                        mainActivity.openDeliveryDetails();
                                    } else {
                                        if (!mainActivity.getBookingType().equals("Later")) {
                                            mainActivity.requestRideIfReady();
                                        } else {
                                            mainActivity.requestRideSchedule();
                                        }
                                    }
                                }

                                if (startAfterCardCheck) {
                                    startAfterCardCheck = false;
                                    mainActivity.showBookingTimePicker();
                                }
                            } else {
                                generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", response.getMessage()));
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunctions.showError();
                    }

                    // The loader appears as soon as the subscription starts and is hidden in both
                    // the result path and the error path.
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoader(true, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Besides setting the texts, this picks serviceType. With an empty delivery type the app type
     * must equal Ride ignoring case; with a delivery type it must be exactly Ride. Either way
     * serviceType becomes Ride and the list is rebuilt, and any other value leaves serviceType
     * untouched.
     */
    public void updateLabels() {
        noServiceText.setText(LabelStrings.getInstance().noServiceAvailable);
        cashText.setText(LabelStrings.getInstance().cash);
        ((TextView) rootView.findViewById(R.id.tv_promotion)).setText(LabelStrings.getInstance().promo);

        Logger.debug("Ride delivery type: %s", deliveryType);

        if (deliveryType.equals("")) {
            if (appType.equalsIgnoreCase("Ride")) {
                serviceType = "Ride";
                buildVehicleList();
            }
        } else {
            if (deliveryType.equals("Ride")) {
                serviceType = "Ride";
                buildVehicleList();
            }
        }
    }

    /**
     * Only mutes the collapse listener; the panel height itself is not changed.
     */
    public void lockSlidingPanel() {
        isSlidingExpanded = true;
    }

    /**
     * The comparison is case-sensitive, and this.serviceType must already be set, as it is once
     * updateLabels has picked Ride. Repeating the same type keeps the list and its merged fares.
     */
    public void setServiceType(String serviceType) {
        if (!this.serviceType.equals(serviceType)) {
            this.serviceType = serviceType;
            buildVehicleList();
        }
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * When not expanded, requestCode becomes REQUEST_CODE_RESERVE if the profile's RIIDE_LATER is
     * YES or the app type is Ride-Delivery; otherwise requestCode keeps its current value.
     */
    public void updateSlidingPanel(boolean isSlidingExpanded) {
        if (isSlidingExpanded) {
            mainActivity.setPanelHeight(232);
            return;
        }
        if (!GeneralFunctions.getJsonValue("RIIDE_LATER", userData).equalsIgnoreCase("YES")
                && !appType.equalsIgnoreCase("Ride-Delivery")) {
            mainActivity.setPanelHeight(232);
        } else {
            mainActivity.setPanelHeight(232);
            requestCode = REQUEST_CODE_RESERVE;
        }
    }

    /**
     * Also registers this fragment as the item listener and, when selectedIndex is in range,
     * re-selects that item through the adapter so the shown price follows the current mode. An
     * empty list skips the selection; for example, index 0 with size 0 selects nothing.
     */
    public void refreshVehicleList() {
        vehicleAdapter.notifyDataSetChanged();
        vehicleAdapter.setOnItemClickListener(this);

        if (selectedIndex > -1 && selectedIndex < vehicleList.size()) {
            vehicleAdapter.notifyItemClicked(selectedIndex);
        }
    }

    /**
     * Rebuilds vehicleList from the activity's driver JSON strings, keeping entries whose eType
     * equals serviceType ignoring case. For example, entries typed Ride, Deliver and ride with
     * serviceType Ride give two maps: the first has isHover true and the second false. The old
     * maps are discarded, including any fares that estimateFare had merged into them.
     */
    public void buildVehicleList() {
        // Returns without change until onCreateView has set the activity.
        if (mainActivity == null) {
            return;
        }

        vehicleList.clear();
        Map<String, String> map;
        for (int i = 0; i < mainActivity.driverIds.size(); i++) {
            map = new HashMap<>();
            String vehicleData = mainActivity.driverIds.get(i);
            Logger.debug("Vehicle data: %s", vehicleData);

            String iVehicleTypeId = GeneralFunctions.getJsonValue("iVehicleTypeId", vehicleData);
            String vVehicleType = GeneralFunctions.getJsonValue("vVehicleType", vehicleData);
            String iPersonSize = GeneralFunctions.getJsonValue("iPersonSize", vehicleData);
            String vLogo = GeneralFunctions.getJsonValue("vLogo", vehicleData);
            String serviceType = GeneralFunctions.getJsonValue("eType", vehicleData);

            if (serviceType.equalsIgnoreCase(this.serviceType)) {
                map.put("iVehicleTypeId", iVehicleTypeId);
                map.put("vVehicleType", vVehicleType);
                map.put("iPersonSize", iPersonSize);
                map.put("vLogo", vLogo);

                if (vehicleList.size() == 0) {
                    map.put("isHover", "true");
                } else {
                    map.put("isHover", "false");
                }

                vehicleList.add(map);
            }
        }

        vehicleAdapter.notifyDataSetChanged();
    }

    public Context getActivityContext() {
        return mainActivity;
    }

    /**
     * Shows the chosen type. It first enables the modes from its requestNow and rideLate flags,
     * where only the string 0 disables and a missing flag enables. It then sets the name, the fare
     * for the current mode, the old fare, the seat count and the image, and reports the choice to
     * the activity.
     */
    @Override
    public void onItemClick(int position) {
        selectedIndex = position;

        if ("0".equals(vehicleList.get(position).get("requestNow"))) {
            setGoNowEnabled(false);
        } else {
            setGoNowEnabled(true);
        }

        if ("0".equals(vehicleList.get(position).get("rideLate"))) {
            setGoLaterEnabled(false);
        } else {
            setGoLaterEnabled(true);
        }

        // Prices are read after the enable calls because setGoLaterEnabled can turn rideLater off
        // through updateBookButton. For example, with rideLate 0 and requestNow not 0, the
        // ride-now fare is shown even if later was selected.
        String price = rideLater ? vehicleList.get(position).get("total_fare_ride_later") : vehicleList.get(position).get("total_fare");
        String oldPrice = rideLater ? vehicleList.get(position).get("total_fare_old_ride_later") : vehicleList.get(position).get("total_fare_old");

        timeToPassengerText.setText("");
        vehicleTypeText.setText(vehicleList.get(position).get("vVehicleType"));
        priceText.setText(price);

        // The strike-through span covers the whole old fare; for example, a five-character value
        // gets the span from index 0 to 5.
        if (!TextUtils.isEmpty(oldPrice)) {
            SpannableString spannableString = new SpannableString(oldPrice);
            spannableString.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), 0);
            oldMoneyText.setText(spannableString);
            oldMoneyText.setVisibility(View.VISIBLE);
        } else {
            oldMoneyText.setVisibility(View.GONE);
        }

        // iPersonSize must parse as an int. A count of 1 uses the singular string, and any other
        // count, such as 4, fills the plural format.
        int seatCount = Integer.parseInt(vehicleList.get(position).get("iPersonSize"));
        seatsText.setText(seatCount == 1 ? getString(R.string.number_seat_one) : getString(R.string.number_seats_format, seatCount));

        // The image path combines the type id with the density-prefixed logo name from
        // getDensityLogoName.
        String image_url = "https://vehicle-images.example/webimages/icons/VehicleType/" +
                vehicleList.get(position).get("iVehicleTypeId") + "/android/" +
                getDensityLogoName(vehicleList.get(position).get("vLogo"));
        ((RequestBuilder) Glide.with(this).load(image_url).fitCenter()).into(vehicleImage);

        // The types dialog is closed before the selection is reported to the activity.
        mainActivity.dismissVehicleTypesDialog();

        if (position > vehicleList.size() - 1) {
            return;
        }

        // The activity receives the type id, the fare for the current mode and the type name, then
        // the whole list through setDriverList.
        mainActivity.setCabSelectionInfo(vehicleList.get(position).get("iVehicleTypeId"), price, vehicleList.get(position).get("vVehicleType"));
        vehicleAdapter.notifyDataSetChanged();
        mainActivity.setDriverList(vehicleList);
        mainActivity.vehicleTypesDialog.setTypeAdapter(vehicleAdapter);
    }

    /**
     * Maps screen density to a logo file prefix. Density times 160 is truncated to a dpi value and
     * matched against the DisplayMetrics buckets. For example, density 2.0 gives 320,
     * DENSITY_XHIGH, so the result is xhdpi_ followed by the logo name, and 2.625 gives 420 and
     * xxhdpi_. Values outside the listed buckets, such as 300, fall to the xxhdpi_ default.
     */
    public String getDensityLogoName(String vLogo) {
        int denCode = (int) (getResources().getDisplayMetrics().density * 160);
        String prefix = "xxhdpi_";

        switch (denCode) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                prefix = "mdpi_";
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                prefix = "hdpi_";
                break;
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_XHIGH:
                prefix = "xhdpi_";
                break;
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH:
                prefix = "xxhdpi_";
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                prefix = "xxxhdpi_";
                break;
            default:
                prefix = "xxhdpi_";
        }

        return prefix + vLogo;
    }

    /**
     * Applied promo state; all three stay empty until applyPromoCode receives action 1, and all
     * are sent with each fare estimate.
     */
    String promoCode = "";
    String promoType = "";
    String promoDiscount = "";

    /**
     * Checks the code together with the member id. Action 1 stores the code, type and discount and
     * re-runs estimateFare with the saved route distance and duration, so the list shows the new
     * fares. Action 01 reports the code as already used, and any other action reports it as
     * invalid. The stored promo changes only on action 1.
     */
    public void applyPromoCode(final String code) {
        String url = generalFunctions.getMemberId();
        disposables.add(apiService.checkPromoCode(code, url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckPromoCodeResponse>() {
                    @Override
                    public CheckPromoCodeResponse apply(String responseString) {
                        CheckPromoCodeResponse response = new CheckPromoCodeResponse();
                        if (responseString != null && !responseString.equals("")) {
                            response.setAction(GeneralFunctions.getJsonValue(AppConstants.KEY_ACTION, responseString));
                            response.setType(GeneralFunctions.getJsonValue("eType", responseString));
                            response.setDiscount(GeneralFunctions.getJsonValue("fDiscount", responseString));
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((CheckPromoCodeResponse) o);
                    }

                    public void handleResponse(CheckPromoCodeResponse response) {
                        showLoader(false, null);
                        if (!response.isError()) {
                            switch (response.getAction()) {
                                case "1":
                                    promoCode = code;
                                    promoType = response.getType();
                                    promoDiscount = response.getDiscount();
                                    estimateFare(distance, duration);
                                    Toast.makeText(mainActivity, LabelStrings.getInstance().promoApplied, Toast.LENGTH_LONG).show();
                                    break;
                                case "01":
                                    generalFunctions.showGeneralMessage("", LabelStrings.getInstance().promoUsed);
                                    break;
                                default:
                                    generalFunctions.showGeneralMessage("", LabelStrings.getInstance().promoInvalid);
                                    break;
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoader(true, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Edits the note for the driver in the shared input dialog, placed at the bottom of the screen
     * and pre-filled with the current note.
     */
    public void showDriverNoteDialog() {
        if (getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_input_dialog, null);
        builder.setView(dialogView);
        final TextView input = (TextView) dialogView.findViewById(R.id.edt_input);
        final TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(getString(R.string.option));
        final TextView message = (TextView) dialogView.findViewById(R.id.tv_message);
        message.setText(getString(R.string.inform_driver));

        if (!TextUtils.isEmpty(driverNote)) {
            input.setText(driverNote);
        }

        AlertDialog alertDialog = builder.create();

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        dialogView.findViewById(R.id.iv_close).setOnClickListener(v -> alertDialog.cancel());

        // Every way of closing, including the confirm button, goes through cancel, so the keyboard
        // is hidden and the message text cleared each time.
        alertDialog.setOnCancelListener(dialog -> {
            AppUtils.hideKeyboard(getActivity());
            message.setText("");
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus is requested in a post, so it runs only after the shown dialog has been
                // laid out.
                message.post(new Runnable() {
                    @Override
                    public void run() {
                        message.requestFocus();
                    }
                });
            }
        });

        alertDialog.show();

        dialogView.findViewById(R.id.button_confirm).setOnClickListener(v -> {
            alertDialog.cancel();
            // A blank entry clears the note and shows a message only while a promo code is
            // applied; otherwise the trimmed input is stored, even when it is empty.
            if (input.getText().toString().trim().equals("") && (!promoCode.equals(""))) {
                driverNote = "";
                generalFunctions.showGeneralMessage("", "H\u1ee7y ghi ch\u00fa");
            } else {
                setDriverNote(input.getText().toString().trim());
            }
        });
    }

    /**
     * Held only in this fragment; the activity's note to driver is set separately by fetchRoute
     * and estimateFare.
     */
    public String driverNote = "";

    public String getPromoCode() {
        return promoCode;
    }

    public void setDriverNote(String message) {
        this.driverNote = message;
    }

    /**
     * Requests a car route from the source location to the activity's destination, taking the
     * service base and key from labels. The first route's distance and duration are saved and
     * passed to estimateFare, and its encoded overview polyline is drawn when present. An empty
     * route list shows an error, while a failed request only hides the loader, so no estimate is
     * made.
     */
    public void fetchRoute() {
        try {
            // The activity's note is cleared first and is later set to the route distance once a
            // route arrives.
            mainActivity.setNoteToDriver("");

            String sourceLatitude = String.valueOf(mainActivity.getSourceLocation().getLatitude());
            String sourceLongitude = String.valueOf(mainActivity.getSourceLocation().getLongitude());
            final String destLatitude = mainActivity.getDestLatitude();
            final String destLongitude = mainActivity.getDestLongitude();

            disposables.add(ApiClient
                    .getService(generalFunctions.getLabel("https://places.example/", "LBL_PLACE_API"))
                    .route(generalFunctions.getLabel("https://places.example/", "LBL_PLACE_API_KEY"),
                            sourceLatitude, sourceLongitude,
                            destLatitude, destLongitude,
                            "car", null
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Object>() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((GVRouteResponse) o);
                        }

                        public void handleResponse(GVRouteResponse routeResponse) {
                            showLoader(false, null);
                            if (routeResponse.getRoutes().size() > 0) {
                                String distance = ((GVRouteItem) routeResponse.getRoutes().get(0)).getDistance();
                                String duration = ((GVRouteItem) routeResponse.getRoutes().get(0)).getDuration();
                                RideInfoFragment.this.distance = distance;
                                RideInfoFragment.this.duration = duration;
                                mainActivity.setNoteToDriver(distance);
                                estimateFare(distance, duration);

                                // The polyline arrives as a generic map, and only a non-empty
                                // points value is drawn.
                                if (routeResponse.getRoutes().get(0) != null && ((GVRouteItem) routeResponse.getRoutes().get(0)).getOverviewPolyline() != null) {
                                    Object responsePolyline = ((GVRouteItem) routeResponse.getRoutes().get(0)).getOverviewPolyline();
                                    if (responsePolyline != null && responsePolyline instanceof Map) {
                                        Map overviewPolyline = (Map) responsePolyline;
                                        if (overviewPolyline.get("points") != null && !"".equals(overviewPolyline.get("points"))) {
                                            String encodedpoints = String.valueOf(overviewPolyline.get("points"));
                                            // A zero for either parsed destination coordinate
                                            // passes no destination to the drawer; for example, a
                                            // latitude of 0.0 gives null.
                                            Double destLat = generalFunctions.parseDouble(0.0, destLatitude);
                                            Double destLong = generalFunctions.parseDouble(0.0, destLongitude);
                                            if (routeDrawer != null) {
                                                routeDrawer.draw(encodedpoints, new LatLng(mainActivity.getSourceLocation().getLatitude(),
                                                        mainActivity.getSourceLocation().getLongitude()),
                                                        (destLat != 0 && destLong != 0) ? new LatLng(destLat, destLong) : null);
                                            }
                                        }
                                    }
                                }
                            } else {
                                generalFunctions.showError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showLoader(false, null);
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                            showLoader(true, null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        } catch (Exception e) {
            // An exception thrown while building the request, for example while reading the source
            // location, is logged and leaves the panel without a route or estimate.
            Logger.logException(e);
        }
    }

    /**
     * Sends trip, promo and profile data, then merges the returned fares into vehicleList. A fare
     * entry is used only if its eType matches the ride type current at call time, and it is
     * matched to a map by both type name and type id, ignoring case.
     */
    public void estimateFare(final String distance, final String duration) {
        Logger.debug("Estimate fare... distance = %s, time = %s", distance, duration);

        // The trip type comes from preferences with Km as the default; the gotruck cartype
        // argument overrides it with truck.
        String cabType = AppPreferences.INSTANCE.getString(getActivityContext(), "key_trip_type", "Km");
        String userProfileJsonStr = AppPreferences.INSTANCE.getUserProfileJson(getActivityContext());
        if (getArguments() != null && "gotruck".equals(getArguments().getString("cartype", null))) {
            cabType = "truck";
        }

        String iUserId = mainActivity.getCabTypeId();

        Observable<String> observable = apiService.estimateFareNew(
                generalFunctions.getMemberId(),
                iUserId,
                userProfileJsonStr,
                cabType,
                promoType,
                promoDiscount,
                promoCode,
                mainActivity.getDestLatitude(),
                mainActivity.getDestLongitude(),
                String.valueOf(mainActivity.getSourceLocation().getLatitude()),
                String.valueOf(mainActivity.getSourceLocation().getLongitude()),
                distance,
                duration);

        // Captured at call time, so a ride-type change before the reply arrives does not affect
        // how the reply is matched.
        final String serviceType = mainActivity.getCurrentRideType();

        // The mapping step writes fares into vehicleList on the main thread, the same thread on
        // which the adapter reads the list.
        disposables.add((Disposable) observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, EstimateFareResponse>() {
                    @Override
                    public EstimateFareResponse apply(String responseString) {
                        EstimateFareResponse response = new EstimateFareResponse();
                        // An empty body marks the response as an error, and vehicleList is left
                        // unchanged.
                        if (!TextUtils.isEmpty(responseString)) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.KEY_ACTION, responseString);

                            response.setDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                response.setRideLater(GeneralFunctions.checkDataAvail("ridelater", responseString));
                                response.setAvailablePromoCode(GeneralFunctions.getJsonValue("availablePromoCode", responseString));
                                response.setAvailablePromoMessage(GeneralFunctions.getJsonValue("availablePromoMessage", responseString));
                                response.setAvailablePromoMessageRideLater(GeneralFunctions.getJsonValue("availablePromoMessageRideLater", responseString));

                                JSONArray fareArray = generalFunctions.getJsonArray(AppConstants.KEY_MESSAGE, responseString);

                                for (int i = 0; i < fareArray.length(); i++) {
                                    JSONObject fareObject = generalFunctions.getJsonObject(fareArray, i);

                                    // With a null distance, matching maps get empty now and later
                                    // fares instead of new values, so no price is shown for them.
                                    if (distance != null) {
                                        if (GeneralFunctions.getJsonValue("eType", fareObject.toString()).equalsIgnoreCase(serviceType)) {
                                            if (vehicleList != null) {
                                                for (int j = 0; j < vehicleList.size(); j++) {
                                                    Map<String, String> map = vehicleList.get(j);

                                                    if (map.get("vVehicleType").equalsIgnoreCase(GeneralFunctions.getJsonValue("vVehicleType", fareObject.toString())) &&
                                                            map.get("iVehicleTypeId").equalsIgnoreCase(GeneralFunctions.getJsonValue("iVehicleTypeId", fareObject.toString()))) {

                                                        String total_fare = GeneralFunctions.getJsonValue("total_fare", fareObject.toString());
                                                        String total_fare_old = GeneralFunctions.getJsonValue("total_fare_old", fareObject.toString());
                                                        String total_fare_ride_later = GeneralFunctions.getJsonValue("total_fare_ride_later", fareObject.toString());
                                                        String total_fare_old_ride_later = GeneralFunctions.getJsonValue("total_fare_old_ride_later", fareObject.toString());
                                                        String requestNow = GeneralFunctions.getJsonValue("requestNow", fareObject.toString());
                                                        String rideLate = GeneralFunctions.getJsonValue("rideLate", fareObject.toString());

                                                        // A match whose total_fare is empty keeps the map's
                                                        // earlier fares and flags.
                                                        if (!total_fare.equals("")) {
                                                            map.put("rideLate", rideLate);
                                                            map.put("total_fare", total_fare);
                                                            map.put("total_fare_old", total_fare_old);
                                                            map.put("total_fare_ride_later", total_fare_ride_later);
                                                            map.put("total_fare_old_ride_later", total_fare_old_ride_later);
                                                            map.put("requestNow", requestNow);
                                                            vehicleList.set(j, map);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (GeneralFunctions.getJsonValue("eType", fareObject.toString()).equalsIgnoreCase(serviceType)) {
                                            for (int j = 0; j < vehicleList.size(); j++) {
                                                Map<String, String> map = vehicleList.get(j);

                                                if (map.get("vVehicleType").equalsIgnoreCase(GeneralFunctions.getJsonValue("vVehicleType", fareObject.toString())) &&
                                                        map.get("iVehicleTypeId").equalsIgnoreCase(GeneralFunctions.getJsonValue("iVehicleTypeId", fareObject.toString()))) {
                                                    map.put("total_fare", "");
                                                    map.put("total_fare_ride_later", "");
                                                    vehicleList.set(j, map);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, responseString));
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                })
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((EstimateFareResponse) o);
                    }

                    public void handleResponse(EstimateFareResponse response) {
                        // On success the ride-later mode from the reserver argument is applied
                        // again. Ride later is turned off for good if the response does not offer
                        // it, except for the gotruck cartype. The selection is then refreshed so
                        // the merged fares appear.
                        showLoader(false, null);
                        if (!response.isError()) {
                            if (response.isDataAvailable()) {
                                mainActivity.setNoteToDriver(distance);
                                boolean isRideLater = getArguments().getBoolean("reserver", false);

                                if (getArguments() != null && isRideLater) {
                                    rideLater = true;
                                    bookButton.setText(R.string.title_go_later);
                                }

                                // Ride later is not offered for this fare
                                boolean showRideLaterAlert = getArguments() != null
                                        && !"gotruck".equals(getArguments().getString("cartype", null))
                                        && !response.isRideLater();

                                // Example: a response without ridelater, with cartype car, sets
                                // rideLaterAllowed false; setGoLaterEnabled(false) then disables
                                // the option, and updateBookButton drops back to ride now if ride
                                // now is enabled.
                                if (showRideLaterAlert) {
                                    rideLaterAllowed = false;
                                    setGoLaterEnabled(false);
                                }

                                refreshVehicleList();

                                // A suggested promo that differs from the applied one is offered
                                // with the message for the current mode. If the user declines in
                                // reserve mode while ride later is unavailable, the failure notice
                                // follows; without a suggestion, that notice is shown directly.
                                estimateNowId = response.getAvailablePromoCode();
                                estimateNowPrice = response.getAvailablePromoMessage();
                                estimateLaterPrice = response.getAvailablePromoMessageRideLater();

                                if (!TextUtils.isEmpty(estimateNowId) && !estimateNowId.equals(getPromoCode())) {
                                    showConfirmDialog(estimateNowId, rideLater ? estimateLaterPrice : estimateNowPrice, (isRideLater && showRideLaterAlert));
                                } else {
                                    if (isRideLater && showRideLaterAlert) {
                                        showRideLaterFailed();
                                    }
                                }
                            } else {
                                // A failed action disables booking and shows the server message.
                                bookButton.setEnabled(false);
                                bookButton.setBackground(ContextCompat.getDrawable(getActivityContext(), R.drawable.background_button_disable));
                                generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", response.getMessage()));
                            }
                        } else {
                            generalFunctions.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunctions.showError();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoader(true, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Shown when reserve mode was requested but the estimate does not offer ride later.
     */
    private void showRideLaterFailed() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.title_sorry))
                .setMessage(R.string.message_rider_later_fail)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.text_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Asks whether to apply the suggested promo id. Yes calls applyPromoCode; no shows the
     * ride-later failure only when showFail is true. Back presses and outside touches cannot
     * dismiss it.
     */
    private void showConfirmDialog(String id, String msg, boolean showFail) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        alertDialog.setTitle((CharSequence) null);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);

        alertDialog.setPositiveButton(getString(R.string.text_yes), (dialog, which) -> {
            dialog.cancel();
            applyPromoCode(id);
        });

        alertDialog.setNegativeButton(getString(R.string.text_no), (dialog, which) -> {
            dialog.cancel();
            if (showFail) {
                showRideLaterFailed();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The option button opens the driver note dialog and the ride content area opens the vehicle
     * types dialog; other registered views fall through without action.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        switch (i) {
            case R.id.button_option:
                showDriverNoteDialog();
                break;
            case R.id.ride_content:
                mainActivity.showVehicleTypesDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LAUNCH_PROMO_DETAILS) {
            if (data != null) {
                data.getStringExtra("SELECTED_PROMO_CODE");
            }
        }
    }

    /**
     * Registration is guarded because EventBus rejects registering the same subscriber twice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Clears the keep-screen-on flag that showFindingDrivers adds, cancels both timers so their
     * callbacks stop touching views, and drops the EventBus subscription made in onAttach.
     */
    @Override
    public void onDetach() {
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bookCountdown != null) {
            bookCountdown.cancel();
        }
        if (driversBusyCountdown != null) {
            driversBusyCountdown.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetach();
    }

    /**
     * Stored for the retry listener that showNoDriversDialog installs when called with retry true.
     */
    public void setRetryArgs(String numDrivers, String vehicleType) {
        retryFirst = numDrivers;
        retrySecond = vehicleType;
    }

    /**
     * With an activity present, booking waits: map tracking pauses and the button stays disabled
     * until onRefreshCabsFinishedEvent enables it again and starts the countdown. Only without an
     * activity does the countdown start at once.
     */
    private void onBookNowClicked() {
        if (mainActivity != null) {
            mainActivity.pauseMapTracking();
            bookButton.setEnabled(false);
        } else {
            startBookCountdown();
        }
    }

    /**
     * Delivered on the main thread; the isAdded check skips events that arrive after the fragment
     * has left its activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCabsFinishedEvent(RefreshCabsFinishedEvent event) {
        if (isAdded()) {
            bookButton.setEnabled(true);
            startBookCountdown();
        }
    }

    /**
     * In ride-later mode with at least one vehicle, this opens the booking time picker, first
     * checking the card when card payment is set and not yet verified. In ride-now mode it
     * toggles: a running countdown is cancelled and the controls unlocked, otherwise a
     * three-second countdown starts, locks the controls and turns the button into a cancel option
     * showing the seconds left.
     */
    private void startBookCountdown() {
        if (rideLater) {
            if (vehicleList.size() > 0) {
                if (!cardVerified && (GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", userData)).equalsIgnoreCase("Card")) {
                    startAfterCardCheck = true;
                    bookAfterCardCheck = false;
                    checkPaymentMethod();
                } else {
                    mainActivity.showBookingTimePicker();
                }
            }
        } else {
            // A press while the countdown runs cancels the booking.
            if (countdownRunning) {
                if (bookCountdown != null) {
                    bookCountdown.cancel();
                }
                countdownRunning = false;
                setBookingLocked(false);
                bookButton.setText(R.string.title_book_now);
                bookButton.setBackground(getResources().getDrawable(R.drawable.background_button_states));
                bookButton.setEnabled(true);
            } else {
                if (bookCountdown != null) {
                    bookCountdown.cancel();
                }
                setBookingLocked(true);
                // Runs 3000 ms with 1000 ms ticks; the label shows whole seconds by integer
                // division, so 1999 ms left shows 1.
                bookCountdown = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isAdded()) {
                            countdownRunning = true;
                            bookButton.setText(String.format(getString(R.string.title_cancel_countdown), String.valueOf(millisUntilFinished / 1000)));
                            bookButton.setBackground(getResources().getDrawable(R.drawable.bg_cancel_state));
                            bookButton.setEnabled(true);
                        } else {
                            // Stops ticking once the fragment is no longer added.
                            bookCountdown.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!isAdded()) {
                            return;
                        }
                        countdownRunning = false;
                        bookButton.setText(R.string.title_book_now);
                        bookButton.setBackground(getResources().getDrawable(R.drawable.background_button_states));
                        bookButton.setEnabled(true);

                        // The BookLimousine trip type opens limousine booking instead of a normal
                        // request; any other type is booked as Now.
                        if (mainActivity.tripType.equals("BookLimousine")) {
                            mainActivity.openLimoBooking();
                        } else {
                            mainActivity.setBookingType("Now");

                            // When a destination is set, the request stops if the destination
                            // address is empty or still equals the selecting-location label.
                            if (mainActivity.hasDestination() && (mainActivity == null ? "" : (!mainActivity.getDestAddress().equals(LabelStrings.getInstance().selectingLocation) ? mainActivity.getDestAddress() : "")).equals("")) {
                                return;
                            }

                            // With card payment and no verified card, the request waits for
                            // checkPaymentMethod, and verifyCard resumes it through
                            // bookAfterCardCheck.
                            if (!cardVerified && (GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", userData)).equalsIgnoreCase("Card")) {
                                bookAfterCardCheck = true;
                                startAfterCardCheck = false;
                                checkPaymentMethod();
                            } else {
                                // Deliveries need a destination before the delivery details open;
                                // other rides are either requested now or scheduled, depending on
                                // the booking type.
                                if (mainActivity.getCurrentRideType().equals("Deliver")) {
                                    if (!mainActivity.hasDestination()) {
                                        generalFunctions.showGeneralMessage("", LabelStrings.getInstance().addDestMsgDeliverItem);
                                        return;
                                    }
                                    mainActivity.openDeliveryDetails();
                                } else {
                                    if (!mainActivity.getBookingType().equals("Later")) {
                                        mainActivity.requestRideIfReady();
                                    } else {
                                        mainActivity.requestRideSchedule();
                                    }
                                }
                            }
                        }
                    }
                };
                bookCountdown.start();
            }
        }
    }

    /**
     * Puts the panel into the search state: controls locked, the button disabled with the waiting
     * background and spinner, and the screen kept on until onDetach or showNoDriversDialog clears
     * the flag.
     */
    public void showFindingDrivers() {
        setBookingLocked(true);
        bookButton.setBackground(getResources().getDrawable(R.drawable.bg_waiting_state));
        bookButton.setEnabled(false);
        mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bookButton.setText(R.string.title_finding_drivers);
        requestProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the button to plain Book now, unlocks the controls and hides the spinner.
     */
    public void resetBookButton() {
        if (bookCountdown != null) {
            bookCountdown.cancel();
        }
        setBookingLocked(false);
        countdownRunning = false;
        bookButton.setText(R.string.title_book_now);
        bookButton.setBackground(getResources().getDrawable(R.drawable.background_button_states));
        bookButton.setEnabled(true);
        requestProgress.setVisibility(View.GONE);
    }

    /**
     * Detaching the mode listeners, instead of disabling the holders, keeps their enabled state,
     * which updateBookButton reads to decide whether booking is possible.
     */
    private void setBookingLocked(boolean locked) {
        goNowHolder.setOnClickListener(locked ? null : goNowClickListener);
        goLaterHolder.setOnClickListener(locked ? null : goLaterClickListener);
        rideContentLayout.setEnabled(!locked);
        cashButton.setEnabled(!locked);
        promotionButton.setEnabled(!locked);
        optionButton.setEnabled(!locked);
    }

    /**
     * Unlocks the panel, resets the button and clears the keep-screen-on flag. With retry, the
     * button resends the request with the values from setRetryArgs; otherwise it goes back to the
     * normal booking flow. These button changes happen even after the fragment is detached, and
     * only the dialog is skipped.
     */
    public void showNoDriversDialog(boolean retry) {
        setBookingLocked(false);
        bookButton.setText(retry ? R.string.title_try_again : R.string.title_book_now);
        bookButton.setBackground(getResources().getDrawable(R.drawable.background_button_states));
        bookButton.setEnabled(true);
        requestProgress.setVisibility(View.GONE);
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (retry) {
            bookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.sendRequestByMethod(retryFirst, retrySecond);
                }
            });
        } else {
            bookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookNowClicked();
                }
            });
        }

        if (!isAdded()) {
            return;
        }

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_sorry)
                .setMessage(R.string.message_no_drivers)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.text_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Replaces any earlier busy countdown, then shows a dialog to keep waiting or to cancel the
     * request. For 15 seconds the cancel button shows the seconds left, so 9500 ms left shows 9.
     * When time runs out the dialog closes without cancelling the request.
     */
    public void showDriversBusy() {
        if (driversBusyCountdown != null) {
            driversBusyCountdown.cancel();
            driversBusyCountdown = null;
        }

        if (!isAdded()) return;

        driversBusyDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_sorry)
                .setMessage(R.string.message_drivers_busy)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.text_keep_waiting), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.cancelCabRequest();
                    }
                })
                .create();

        driversBusyDialog.show();

        driversBusyCountdown = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are ignored once the fragment is detached or the dialog has been closed.
                if (!isAdded() || !driversBusyDialog.isShowing()) {
                    return;
                }
                Button button = driversBusyDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setText(String.format(getString(R.string.title_cancel_countdown), String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                driversBusyDialog.dismiss();
            }
        };
        driversBusyCountdown.start();
    }

    public boolean isBookButtonDisabled() {
        return !bookButton.isEnabled();
    }

    /**
     * Yes stops any countdown, restores the book button and asks the activity to cancel the
     * request; No just closes the dialog. Back presses and outside touches cannot dismiss it.
     */
    public void showCancelRequestDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        alertDialog.setTitle(R.string.title_cancel_request);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.message_cancel_requesting_drivers_confirm);
        alertDialog.setPositiveButton(getString(R.string.text_yes), (dialog, which) -> {
            if (bookCountdown != null) {
                bookCountdown.cancel();
            }
            resetBookButton();
            if (mainActivity != null) {
                mainActivity.cancelCabRequest();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.text_no), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }
}
