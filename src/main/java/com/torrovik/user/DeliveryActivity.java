/*
 * Runs a delivery booking screen where the user sets a sender and a list of receivers, sees a
 * route-based fare, and asks nearby drivers to take the job. Sender and receiver edits arrive as
 * DeliveryInfoInputChangedEvent events and pass through addOrUpdateReceiver. That method calls
 * fetchRouteAndFare, which calls requestFareEstimate, and between them they fill routeDistance,
 * routeTime, vehicleTypeId and totalFare, which the request later sends. The request button starts
 * a short cancellable countdown, then fetchAvailableDrivers and dispatchRequestToDrivers pick one
 * of three strategies: everyone at once with a timeout, one driver at a time, or pairs of drivers.
 * Those repeated sends share requestId and requestBatchIndex, so every send after the first reuses
 * the first request id. Push and realtime messages end the flow, either on acceptance (reload
 * profile, open the main screen) or with a busy prompt that can cancel the request.
 */
package com.torrovik.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.App;
import com.adapter.files.DeliveryReceiverInputAdapter;
import com.analytics.AppStatus;
import com.common.AppConstants;
import com.common.AppUtils;
import com.common.JsonUtils;
import com.common.AppPreferences;
import com.soltezo.genetic.GeneticSolver;
import com.soltezo.genetic.Route;
import com.soltezo.genetic.SelectionMethod;
import com.event.DeliveryInfoInputChangedEvent;
import com.zalnevan.InputDeliveryInformationFragment;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.BackgroundTracker;
import com.zenvitor.files.FcmBroadCaseReceiver;
import com.zenvitor.files.GcmBroadCastReceiver;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.AddressLookup.LocationResultListener;
import com.torrovik.common.config.LabelStrings;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.model.DeliveryInfoInput;
import com.model.DeliveryPlaceInfo;
import com.model.GVRouteItem;
import com.model.LocationInput;
import com.model.response.AvailableCabResponse;
import com.model.response.CheckPromoCodeResponse;
import com.model.response.EstimateFareResponse;
import com.model.response.GVRouteResponse;
import com.model.response.GetDetailResponse;
import com.model.response.PagingResponse;
import com.model.response.SendRequestToDriversResponse;
import com.network.ApiClient;
import com.renrolin.TouchCallback;
import com.ui.GenerateAlertBox;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationResultListener so the reverse geocoding started in onCreate reports back
 * through onLocationResult, where the tag LOCATION_SENDER selects the sender branch.
 */
public class DeliveryActivity extends BaseRideActivity implements LocationResultListener {

    private final boolean isEnabled = false;
    @BindView(R.id.btnRequest)
    AppCompatButton btnRequest;
    @BindView(R.id.cbPayOption)
    CheckBox cbPayOption;
    @BindView(R.id.deliverySender)
    LinearLayout deliverySender;
    @BindView(R.id.dividerOptions)
    View dividerOptions;
    @BindView(R.id.dividerOptions2)
    View dividerOptions2;
    @BindView(R.id.addOrChangeSenderIcon)
    ImageView addOrChangeSenderIcon;
    @BindView(R.id.fareHolder)
    LinearLayout fareHolder;
    @BindView(R.id.fareProcess)
    ProgressBar fareProcess;
    @BindView(R.id.newPrice)
    TextView newPrice;
    @BindView(R.id.oldPrice)
    TextView oldPrice;
    @BindView(R.id.optimizeRoute)
    LinearLayout optimizeRoute;
    @BindView(R.id.optimizeRouteHolder)
    CardView optimizeRouteHolder;
    @BindView(R.id.optimizeRouteText)
    TextView optimizeRouteText;
    @BindView(R.id.optimizeRouteImage)
    ImageView optimizeRouteImage;
    @BindView(R.id.optimizeRouteProgress)
    ProgressBar optimizeRouteProgress;
    @BindView(R.id.optionAddReceiver)
    LinearLayout optionAddReceiver;
    @BindView(R.id.optionDone)
    LinearLayout optionDone;
    @BindView(R.id.optionLayout)
    LinearLayout optionLayout;
    @BindView(R.id.optionSort)
    LinearLayout optionSort;
    @BindView(R.id.optionsHolder)
    LinearLayout optionsHolder;
    @BindView(R.id.orderHolder)
    LinearLayout orderHolder;
    @BindView(R.id.requestProgress)
    ProgressBar requestProgress;
    @BindView(R.id.rvReceivers)
    RecyclerView rvReceivers;
    @BindView(R.id.senderInfo)
    TextView senderInfo;
    @BindView(R.id.senderLocation)
    TextView senderLocation;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Used once in onCreate to read the last known device location, which seeds the sender's
     * pickup point.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * True from the first tick of the three-second pre-request countdown until it finishes or is
     * cancelled; while true, a tap on the request button cancels instead of starting a new
     * countdown.
     */
    private boolean isCountingDown = false;
    /**
     * Holds either the three-second pre-request countdown or the request timeout from
     * startRequestWithTimeout, never both, because every starter cancels whatever timer is already
     * stored here before replacing it.
     */
    private CountDownTimer requestCountdown;
    /**
     * Timer that dismisses the "drivers busy" dialog on its own after fifteen seconds; cancelled
     * and replaced each time that dialog is shown again.
     */
    private CountDownTimer busyCountdown;
    /**
     * Last receiver editor dialog that was opened; onResume checks it to tell when the user has
     * just come back from editing a receiver.
     */
    private InputDeliveryInformationFragment receiverFragment;
    String userProfileJson = "";
    /**
     * Visiting order of the stops: the route, fare and request all read receivers in this list
     * order. It starts with one placeholder entry and is reset to a placeholder whenever the last
     * receiver is removed.
     */
    List<DeliveryInfoInput> receivers = new ArrayList<>();
    /**
     * Note typed in the inform-driver dialog, already trimmed; sent as the last field of every
     * driver request and shown again when that dialog reopens.
     */
    String driverNote = "";
    /**
     * Sent as-is with each driver request; nothing in this class changes it from "0".
     */
    String couponValue = "0";
    DeliveryInfoInput senderInput;
    /**
     * The three promo fields are cleared at the start of each route fetch and filled only after
     * confirmPromoCode gets action "1"; requestFareEstimate sends them with every estimate.
     */
    String promoDiscountType = "";
    String promoDiscountValue = "";
    String promoCode = "";
    DeliveryReceiverInputAdapter receiversAdapter;
    ItemTouchHelper itemTouchHelper;
    /**
     * Drag reordering is enabled through this callback only while sort mode is active, and is
     * switched off again by exitSortMode.
     */
    private TouchCallback dragHelper;
    /**
     * Empty until the first route response; requestFareEstimate returns early on empty strings, so
     * the onResume re-estimate does nothing before a route has been fetched.
     */
    String routeDistance = "";
    String routeTime = "";
    /**
     * Written by fetchAvailableDrivers (first VehicleTypes entry) and by each fare estimate (first
     * goship fare entry); whichever response arrives last decides the value sent with the request.
     */
    String vehicleTypeId = "";
    /**
     * Fare string from the estimate response, sent with the driver request.
     */
    String totalFare = "";
    /**
     * Server id of the current request, taken from msgCode of the first successful send and reused
     * by every later send in the same search until resetRouteProgress clears it.
     */
    String requestId = "";
    /**
     * Count of successful sends in the current search; sendDeliveryRequest uses it to pick a
     * single driver id out of a comma list.
     */
    int requestBatchIndex = 0;
    /**
     * Once the list holds this many receivers, refreshOptionsVisibility hides the add-receiver
     * option.
     */
    int maxReceivers = 5;
    /**
     * Built once, on the first "service not available" answer, and reused afterwards so repeated
     * location results never stack dialogs.
     */
    private AlertDialog unavailableDialog;
    /**
     * Set when a search ends without acceptance; while true, onResume leaves the "try again"
     * button as it is.
     */
    private boolean noDriversFound = false;
    /**
     * Dispatch strategy read from the profile JSON in dispatchRequestToDrivers; also sent to the
     * server and checked by sendDeliveryRequest.
     */
    String driverRequestMethod = "All";
    /**
     * True from the moment a request is sent until it times out, ends, or is accepted; it makes
     * the back button ask before leaving and decides whether setRequestingState resets the button
     * label.
     */
    private boolean isRequestPending = false;
    GcmBroadCastReceiver gcmReceiver;
    FcmBroadCaseReceiver fcmReceiver;
    DriverPoller driverPoller;
    BatchDriverPoller batchDriverPoller;
    /**
     * Set from the stateAllow answer in onLocationResult; while false, the sender and receiver
     * editors refuse to open and addOrUpdateReceiver ignores input.
     */
    private boolean isServiceAvailable = true;
    /**
     * Created only when AppUtils.isPubnubEnabled(generalFunc) returns true, and stopped in
     * onDestroy.
     */
    BackgroundTracker locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        // Binding must follow setContentView and come before any annotated view field is read,
        // since every view reference used below is filled in here.
        ButterKnife.bind(this);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // This profile string drives both the sender prefill below and the DRIVER_REQUEST_METHOD
        // lookup when a request is dispatched.
        userProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");

        TextView oldPrice = this.oldPrice;
        // The flag is ORed onto the existing paint flags so the other flags survive; the old price
        // is always drawn struck through beside the new one.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(R.string.delivery);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // Both branches tint the request spinner white: before Lollipop the drawable is wrapped,
        // tinted and unwrapped back, and on later versions an SRC_IN color filter does the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable img = DrawableCompat.wrap(requestProgress.getIndeterminateDrawable());
            DrawableCompat.setTint(img, ContextCompat.getColor(DeliveryActivity.this, R.color.white));
            requestProgress.setIndeterminateDrawable(DrawableCompat.unwrap(img));
        } else {
            requestProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(DeliveryActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
        }

        senderInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sender row shows an edit icon once any sender text is present and an add
                // icon when the text is empty, so setting senderInfo anywhere keeps the icon in
                // step.
                addOrChangeSenderIcon.setImageResource(
                        s.length() > 0 ? R.drawable.baseline_edit_black_18 : R.drawable.baseline_add_black_18);
            }
        });
        // Prefills the sender from the profile so a returning user only needs a pickup location;
        // nothing happens when the profile is missing.
        if (!TextUtils.isEmpty(userProfileJson)) {
            String phoneNo = GeneralFunctions.getJsonValue("vPhone", userProfileJson);
            String uName = GeneralFunctions.getJsonValue("vName", userProfileJson);
            // A sender is created only when the profile has a phone, matching addOrUpdateReceiver,
            // which also ignores inputs without a phone.
            if (!TextUtils.isEmpty(phoneNo)) {
                senderInput = new DeliveryInfoInput();
                senderInput.setPhone(phoneNo);
                if (!TextUtils.isEmpty(uName)) {
                    senderInput.setName(uName);
                }

                // The display joins name and phone with two spaces, a bar and two spaces, for
                // example "N  |  P"; without a name only the phone is shown.
                senderInfo.setText((!TextUtils.isEmpty(uName) ? uName + "  |  " : "") + phoneNo);
            }
        }

        deliverySender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the service is unavailable at the detected location, the sender editor
                // does not open at all.
                if(!isServiceAvailable) {
                    return;
                }
                InputDeliveryInformationFragment fragment = new InputDeliveryInformationFragment();
                Bundle bn = new Bundle();
                bn.putString(InputDeliveryInformationFragment.INPUT_TYPE_KEY, InputDeliveryInformationFragment.SENDER_INPUT_TYPE);
                bn.putString(InputDeliveryInformationFragment.USER_PROFILE_JSON_KEY, userProfileJson);
                // The current sender is passed under EDIT_DELIVERY_INFO_KEY only when one already
                // exists; a first-time sender opens the editor without it.
                if (senderInput != null) {
                    bn.putSerializable(InputDeliveryInformationFragment.EDIT_DELIVERY_INFO_KEY, senderInput);
                }
                fragment.setArguments(bn);
                fragment.show(getSupportFragmentManager().beginTransaction(), InputDeliveryInformationFragment.TAG);
            }
        });

        rvReceivers.setLayoutManager(new LinearLayoutManager(this));

        // Seeds the list with a placeholder entry, so the adapter has a row to show before any
        // real receiver exists.
        DeliveryInfoInput addReceiverInput = new DeliveryInfoInput();
        addReceiverInput.setPlaceholder(true);
        receivers.add(addReceiverInput);

        receiversAdapter = new DeliveryReceiverInputAdapter(this, receivers);
        receiversAdapter.setItemClickListener(new DeliveryReceiverInputAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(!isServiceAvailable) {
                    return;
                }
                DeliveryInfoInput input = receiversAdapter.getInput(position);
                // Rows marked not editable ignore taps, so no editor opens for them.
                if (!input.isEditable()) {
                    return;
                }
                receiverFragment = new InputDeliveryInformationFragment();
                Bundle bn = new Bundle();
                bn.putString(InputDeliveryInformationFragment.INPUT_TYPE_KEY, InputDeliveryInformationFragment.RECEIVER_INPUT_TYPE);
                bn.putString(InputDeliveryInformationFragment.USER_PROFILE_JSON_KEY, userProfileJson);
                // When the sender has a location, its coordinates go to the editor under the
                // nearby keys; without one the keys are simply left out.
                if (senderInput != null && senderInput.getLocation() != null) {
                    bn.putDouble(InputDeliveryInformationFragment.LOCATION_NEARBY_LAT_KEY, senderInput.getLocation().getLatitude());
                    bn.putDouble(InputDeliveryInformationFragment.LOCATION_NEARBY_LON_KEY, senderInput.getLocation().getLongitude());
                }
                bn.putSerializable(InputDeliveryInformationFragment.EDIT_DELIVERY_INFO_KEY, input);
                receiverFragment.setArguments(bn);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                receiverFragment.show(transaction, InputDeliveryInformationFragment.TAG);
            }
        });
        receiversAdapter.setRemoveListener(new DeliveryReceiverInputAdapter.ReceiverRemoveListener() {
            @Override
            public void onRemove(int position) {
                // Positions outside the current list are ignored, so a stale callback after the
                // list shrinks cannot throw.
                if (position < 0 || position >= receivers.size()) {
                    return;
                }
                DeliveryInfoInput info = receivers.get(position);
                if (info != null) {
                    receivers.remove(position);
                    // Removing the last receiver puts a placeholder back so the list is never
                    // empty; with receivers remaining, the fare area switches to its loader and
                    // the route and fare are fetched again for the shorter list.
                    if (receivers.size() == 0) {
                        // Add a placeholder receiver for the add receiver option;
                        DeliveryInfoInput addReceiverInput = new DeliveryInfoInput();
                        addReceiverInput.setPlaceholder(true);
                        receivers.add(addReceiverInput);
                    } else {
                        setFareVisibility(false, true);
                        fetchRouteAndFare();
                    }
                    // The whole data set is refreshed because removal shifts every later position.
                    receiversAdapter.notifyDataSetChanged();
                }
                // Runs whether or not anything was removed, so the options row always matches the
                // current list.
                refreshOptionsVisibility();
            }
        });

        rvReceivers.setHasFixedSize(true);
        rvReceivers.setAdapter(receiversAdapter);

        // Add sort listener
        dragHelper = new TouchCallback(receiversAdapter);

        // Swipe and drag gestures come from TouchCallback; ItemTouchHelper only applies them to
        // rvReceivers once attached.
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(rvReceivers);

        optionAddReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isServiceAvailable) {
                    return;
                }
                // Unlike a row tap, no EDIT_DELIVERY_INFO_KEY is passed here, so the editor starts
                // from an empty receiver.
                receiverFragment = new InputDeliveryInformationFragment();
                Bundle bn = new Bundle();
                bn.putString(InputDeliveryInformationFragment.INPUT_TYPE_KEY, InputDeliveryInformationFragment.RECEIVER_INPUT_TYPE);
                bn.putString(InputDeliveryInformationFragment.USER_PROFILE_JSON_KEY, userProfileJson);
                if (senderInput != null && senderInput.getLocation() != null) {
                    bn.putDouble(InputDeliveryInformationFragment.LOCATION_NEARBY_LAT_KEY, senderInput.getLocation().getLatitude());
                    bn.putDouble(InputDeliveryInformationFragment.LOCATION_NEARBY_LON_KEY, senderInput.getLocation().getLongitude());
                }
                receiverFragment.setArguments(bn);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                receiverFragment.show(transaction, InputDeliveryInformationFragment.TAG);
            }
        });

        // Entering sort mode enables dragging, swaps Sort for Done, and puts the adapter in
        // read-only mode until exitSortMode undoes all three.
        optionSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dragHelper != null) {
                    dragHelper.setDragEnabled(true);
                }
                optionSort.setVisibility(View.GONE);
                optionDone.setVisibility(View.VISIBLE);
                receiversAdapter.setReadOnly(true);
            }
        });

        optionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSortMode();
            }
        });

        // Reorders receivers into the shortest visiting order the solver finds, starting from the
        // sender; it needs a sender location and at least one list entry.
        optimizeRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (senderInput == null || senderInput.getLocation() == null || receivers == null || receivers.size() <= 0) {
                    return;
                }
                // Index 0 is the sender and index k is receiver k - 1, which is the numbering the
                // solver's path uses when it is mapped back below.
                List<Location> locations = new ArrayList<>();
                // Sender location first
                Location location = new Location("location A");
                location.setLatitude(senderInput.getLocation().getLatitude());
                location.setLongitude(senderInput.getLocation().getLongitude());
                locations.add(location);
                for (int i = 0; i < receivers.size(); i++) {
                    Location location2 = new Location("location B" + i);
                    location2.setLatitude(receivers.get(i).getLocation().getLatitude());
                    location2.setLongitude(receivers.get(i).getLocation().getLongitude());
                    locations.add(location2);
                }

                // For example, three receivers give four locations and a 4 by 4 matrix.
                int numberOfLocations = locations.size();

                int matrix[][] = new int[numberOfLocations][numberOfLocations];

                // Only the lower triangle is computed and each value is mirrored, so the matrix is
                // symmetric with zeros on the diagonal; meter distances are cut to int, so 1234.9
                // m is stored as 1234.
                for (int i = 0; i < numberOfLocations; i++) {
                    for (int j = 0; j <= i; j++) {
                        if (i == j) {
                            matrix[i][j] = 0;
                            continue;
                        }
                        matrix[i][j] = (int) AppUtils.computeLocationDistanceMeters(
                                locations.get(i).getLatitude(),
                                locations.get(i).getLongitude(),
                                locations.get(j).getLatitude(),
                                locations.get(j).getLongitude());
                        matrix[j][i] = matrix[i][j];
                    }
                }

                // Route optimizing runs only on API 24 and newer; on older devices the tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    GeneticSolver solver = new GeneticSolver(numberOfLocations, SelectionMethod.ROULETTE, matrix, 0, 0);

                    // The solver runs on the computation scheduler and reports on the main thread;
                    // its disposable joins the activity's other subscriptions in disposables.
                    disposables.add(solver.solveAsync().subscribeOn(
                            Schedulers.computation()).observeOn(
                            AndroidSchedulers.mainThread()).subscribeWith(
                            new io.reactivex.observers.DisposableObserver<Object>() {
                                @Override
                                public void onNext(Object o) {
                                    onRouteOptimized((Route) o);
                                }

                                public void onRouteOptimized(Route route) {
                                    showOptimizingState(false);
                                    receiversAdapter.setReadOnly(false);
                                    // An empty path or one whose length differs from the receiver
                                    // count leaves the list untouched; the spinner and read-only
                                    // state are already cleared above.
                                    if (route.getPath() == null || route.getPath().size() <= 0) {
                                        return;
                                    }
                                    if (route.getPath().size() != receivers.size()) {
                                        return;
                                    }
                                    for (int i = 0; i < route.getPath().size(); i++) {
                                        // The path lists the stops in visiting order (stop k is
                                        // receiver k - 1), so that receiver gets position i. Sorting
                                        // by it then rearranges the list into the visiting order.
                                        receivers.get(route.getPath().get(i) - 1).setRouteOrder(i);
                                    }
                                    // Ascending routeOrder; for example path [2, 3, 1] gives
                                    // receiver 1 order 0, receiver 2 order 1 and receiver 0 order
                                    // 2, so the list becomes receiver 1, receiver 2, receiver 0.
                                    Collections.sort(receivers, new Comparator<DeliveryInfoInput>() {
                                        @Override
                                        public int compare(DeliveryInfoInput o1, DeliveryInfoInput o2) {
                                            return Integer.valueOf(o1.getRouteOrder()).compareTo(Integer.valueOf(o2.getRouteOrder()));
                                        }
                                    });

                                    // Will re-fetch route info after notifyDataSetChanged() in exitSortMode() function
                                    receiversAdapter.notifyDataSetChanged();
                                    // exitSortMode also leaves sort mode if the user was in it, so
                                    // dragging is switched off after the reorder.
                                    exitSortMode();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // On failure the list keeps its order; only the spinner and
                                    // read-only state are restored.
                                    showOptimizingState(false);
                                    receiversAdapter.setReadOnly(false);
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    showOptimizingState(true);
                                    receiversAdapter.setReadOnly(true);
                                }
                            }));
                }
            }
        });

        // The options row opens the inform-driver dialog, whose note is sent with the next
        // request.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInformDriverDialog();
            }
        });

        // Two-phase button: the first tap starts a three-second countdown, and a tap during the
        // countdown cancels it; only a countdown that runs to the end fetches drivers.
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling restores the idle label, the normal background and unlocked inputs,
                // and nothing is sent to the server.
                if (isCountingDown) {
                    if (requestCountdown != null) {
                        requestCountdown.cancel();
                    }
                    isCountingDown = false;
                    setRequestingState(false);
                    btnRequest.setText(R.string.title_request_delivery);
                    btnRequest.setBackground(getResources().getDrawable(R.drawable.background_button_states));
                    btnRequest.setEnabled(true);
                    return;
                }

                // Any timer still stored in requestCountdown is stopped before the field is
                // replaced, so two countdowns never run together.
                if (requestCountdown != null) {
                    requestCountdown.cancel();
                }

                // Inputs lock for the countdown so the stops cannot change between the tap and the
                // request.
                setRequestingState(true);

                // Three seconds in one-second ticks; the label shows the remaining milliseconds
                // divided by 1000, so 1800 ms left reads as 1.
                requestCountdown = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long l) {
                        // Ticks arriving after the activity is finishing or destroyed stop the
                        // timer and touch no views.
                        if(isFinishing() || isDestroyed()) {
                            requestCountdown.cancel();
                            return;
                        }
                        // The button stays enabled during the countdown so it can act as the
                        // cancel button, and it takes the cancel background.
                        isCountingDown = true;
                        btnRequest.setText(String.format(getString(R.string.title_cancel_countdown), String.valueOf(l / 1000)));
                        btnRequest.setBackground(getResources().getDrawable(R.drawable.bg_cancel_state));
                        btnRequest.setEnabled(true);
                    }

                    @Override
                    public void onFinish() {
                        if(isFinishing() || isDestroyed()) {
                            requestCountdown.cancel();
                            return;
                        }
                        isCountingDown = false;
                        btnRequest.setText(R.string.title_request_delivery);
                        btnRequest.setBackground(getResources().getDrawable(R.drawable.background_button_states));
                        btnRequest.setEnabled(true);
                        // The button returns to idle before fetchAvailableDrivers runs, which then
                        // locks it again if drivers exist.
                        requestProgress.setVisibility(View.GONE);

                        // Do fetch available drivers
                        fetchAvailableDrivers(false);
                    }
                };
                requestCountdown.start();
            }
        });

        // Either fine or coarse location permission is enough; with neither, no pickup is set and
        // the user must choose the sender location by hand.
        if (ActivityCompat.checkSelfPermission(DeliveryActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(DeliveryActivity.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            locationClient
                    .getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object payload) {
                            onLocationReady((Location) payload);
                        }

                        public void onLocationReady(Location location) {
                            // A null last location means no fix is cached; the sender then has no
                            // location and every route and fare guard returns early.
                            if (location != null) {
                                AppUtils.geocodeLocation(DeliveryActivity.this,
                                        disposables,
                                        null,
                                        null,
                                        location.getLatitude(),
                                        location.getLongitude(),
                                        "LOCATION_SENDER",
                                        null,
                                        DeliveryActivity.this);

                            }
                        }
                    });
        }

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        gcmReceiver = new GcmBroadCastReceiver(this);
        fcmReceiver = new FcmBroadCaseReceiver(this);
        // Push receivers are registered once, until onDestroy, so that acceptance and busy messages
        // reach onTripStatusMessage.
        registerRequestReceivers();

        // The tracker object is created only when the check on generalFunc enables it; onDestroy
        // stops it.
        if (AppUtils.isPubnubEnabled(generalFunc)) {
            locationHelper = new BackgroundTracker(this);
        }
    }

    /**
     * Leaves drag mode and unlocks the list, then shows the fare loader and fetches route and fare
     * again, because the order of receivers may have changed.
     */
    private void exitSortMode() {
        if (dragHelper != null) {
            dragHelper.setDragEnabled(false);
        }
        optionDone.setVisibility(View.GONE);
        optionSort.setVisibility(View.VISIBLE);
        receiversAdapter.setReadOnly(false);

        setFareVisibility(false, true);
        fetchRouteAndFare();
    }

    /**
     * When optimizing ends, this hides the whole optimize card as well as the spinner;
     * refreshOptionsVisibility is what shows the card again.
     */
    private void showOptimizingState(boolean optimizing) {
        optimizeRouteImage.setVisibility((optimizing) ? View.GONE : View.VISIBLE);
        optimizeRouteProgress.setVisibility((optimizing) ? View.VISIBLE : View.GONE);
        optimizeRouteText.setText((optimizing) ? R.string.title_optimizing_route : R.string.title_optimize_route);
        optimizeRouteHolder.setVisibility((optimizing) ? View.VISIBLE : View.GONE);
    }


    /**
     * Both push receivers are registered as not exported, so broadcasts from other apps do not
     * reach them; onDestroy unregisters them through unregisterRequestReceivers.
     */
    private void registerRequestReceivers() {
        IntentFilter intentFilterGCM = new IntentFilter();
        intentFilterGCM.addAction(AppConstants.BROADCAST_GCM_ACTION);
        ContextCompat.registerReceiver(this, gcmReceiver, intentFilterGCM, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilterFCM = new IntentFilter();
        intentFilterFCM.addAction(AppConstants.BROADCAST_FCM_ACTION);
        ContextCompat.registerReceiver(this, fcmReceiver, intentFilterFCM, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * unregisterReceiver throws when a receiver is not registered; catching it keeps onDestroy
     * running through its remaining cleanup.
     */
    private void unregisterRequestReceivers() {
        try {
            unregisterReceiver(gcmReceiver);
            unregisterReceiver(fcmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a request pending, leaving is turned into a confirmation whose yes cancels the request
     * on the server; otherwise any countdown is stopped and the screen closes normally.
     */
    @Override
    public void onBackPressed() {
        if (isRequestPending) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryActivity.this);
            builder.setTitle(R.string.title_cancel_request);
            builder.setCancelable(false);
            builder.setMessage(R.string.message_cancel_requesting_confirm);
            builder.setPositiveButton(getString(R.string.text_yes), (d, w) -> {
                if (requestCountdown != null) {
                    requestCountdown.cancel();
                }
                cancelCabRequest();
            });
            builder.setNegativeButton(getString(R.string.text_no), (d, w) -> {
                d.dismiss();
            });
            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else {
            if (requestCountdown != null) {
                requestCountdown.cancel();
            }
            super.onBackPressed();
        }
    }

    /**
     * Zero until the first send of a request; the cancel and success analytics events are skipped
     * while it is zero.
     */
    long requestStartTime;

    private void cancelCabRequest() {
        if (requestStartTime > 0) {
            Bundle bn = new Bundle();
            bn.putString("type", getString(R.string.delivery));
            // Elapsed time is sent in whole seconds, for example 45,300 ms since the request
            // becomes "45".
            bn.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000));
            App.getInstance().getAnalytics().logEvent("passenger_request_cancelled", bn);
        }

        // The new-signup cancel event fires once: its pending flag is cleared after logging, so
        // later cancels skip it.
        if (AppStatus.isNewSignup) {
            if (AppStatus.pendingCancelledEvent && AppStatus.signupTime != 0) {
                Bundle bn = new Bundle();
                bn.putString("type", getString(R.string.delivery));
                bn.putString("time", String.valueOf((System.currentTimeMillis() - AppStatus.signupTime) / 1000));
                App.getInstance().getAnalytics().logEvent("passenger_new_request_cancelled_signup", bn);
                AppStatus.pendingCancelledEvent = false;
            }
        }

        // Cancels the stored requestId on the server, which is empty if no send ever succeeded.
        disposables.add(apiService.cancelCabRequest(generalFunc.getMemberId(), requestId).subscribeOn(
                Schedulers.io()).observeOn(
                Schedulers.computation()).map(
                new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        if (responseString != null && !responseString.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                            response.setSuccess(isDataAvail);
                            if (!isDataAvail) {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                            } else {
                                return response;
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                }).observeOn(
                AndroidSchedulers.mainThread()).subscribeWith(
                new io.reactivex.observers.DisposableObserver<Object>() {

                    @Override
                    public void onNext(Object payload) {
                        onCancelResponse((PagingResponse) payload);
                    }

                    public void onCancelResponse(PagingResponse response) {

                        // Success reloads the home screen and DO_RESTART restarts the app; any
                        // other failure shows its localized text and then leaves the screen.
                        if (!response.isError()) {
                            if (response.isSuccess()) {
                                generalFunc.reloadHome();
                            } else if ("DO_RESTART".equals(response.getMessage())) {
                                generalFunc.restartApp();
                            } else {
                                String errMsg = generalFunc.getLabel("", response.getMessage());
                                if (!TextUtils.isEmpty(errMsg)) {
                                    generalFunc.showGeneralMessage("", errMsg);
                                }
                                // The pending flag is cleared first so the onBackPressed call
                                // takes its normal path and closes the screen instead of asking
                                // again.
                                isRequestPending = false;
                                onBackPressed();
                            }
                        } else {
                            generalFunc.showError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        generalFunc.showError();
                    }
                }));
    }

    /**
     * While no request is pending, the button always returns to the idle label and background.
     * Every input control is then locked or unlocked together, except that the pay option stays
     * disabled for several receivers.
     */
    private void setRequestingState(boolean isRequesting) {
        if (!isRequestPending) {
            btnRequest.setText(R.string.title_request_delivery);
            btnRequest.setBackground(getResources().getDrawable(R.drawable.background_button_states));
        }
        optionLayout.setEnabled(!isRequesting);
        // The pay option needs both an idle screen and at most one receiver; for example, two
        // receivers keep it disabled even after unlocking.
        cbPayOption.setEnabled(!isRequesting && receivers.size() <= 1);
        btnRequest.setEnabled(!isRequesting);
        rvReceivers.setEnabled(!isRequesting);
        if (receiversAdapter != null) {
            receiversAdapter.setReadOnly(isRequesting);
        }
        deliverySender.setEnabled(!isRequesting);
        addOrChangeSenderIcon.setVisibility(isRequesting ? View.INVISIBLE : View.VISIBLE);
        // While requesting, the options are hidden outright; on unlock they are recomputed by
        // refreshOptionsVisibility rather than simply shown.
        if (isRequesting) {
            dividerOptions.setVisibility(View.GONE);
            optionsHolder.setVisibility(View.GONE);
        } else {
            refreshOptionsVisibility();
        }
    }

    /**
     * With isUpdateScreenOnly true, only the background parse runs, refreshing vehicleTypeId, and
     * every UI callback returns at once; onResume uses this mode. With false, the result starts or
     * aborts a search.
     */
    private void fetchAvailableDrivers(boolean isUpdateScreenOnly) {
        // Sender coordinates, address, country and state are sent, or empty strings when no sender
        // location exists yet.
        disposables.add(apiService.getListShip(
                        generalFunc.getMemberId(),
                        senderInput != null && senderInput.getLocation() != null ? String.valueOf(senderInput.getLocation().getLatitude()) : "",
                        senderInput != null && senderInput.getLocation() != null ? String.valueOf(senderInput.getLocation().getLongitude()) : "",
                        senderInput != null && senderInput.getLocation() != null ? senderInput.getLocation().getAddress() : "",
                        "Deliver",
                        senderInput != null && senderInput.getLocation() != null ? senderInput.getLocation().getCountryName() : "",
                        senderInput != null && senderInput.getLocation() != null ? senderInput.getLocation().getStateName() : "",
                        "goship").subscribeOn(
                        Schedulers.io()).observeOn(
                        Schedulers.computation()).map(
                        new Function<String, ArrayList<String>>() {
                            @Override
                            public ArrayList<String> apply(String response) {
                                // Collects the driver ids of AvailableCabList in response order,
                                // skipping entries without iDriverId; an empty or missing body
                                // yields an empty list.
                                ArrayList<String> drivers = new ArrayList<>();
                                if (response != null && !response.equals("")) {
                                    JSONArray jsonAvailableCabList = generalFunc.getJsonArray("AvailableCabList", response);
                                    if (jsonAvailableCabList != null) {
                                        for (int i = 0; i < jsonAvailableCabList.length(); i++) {
                                            JSONObject jsonDriverInfo = generalFunc.getJsonObject(jsonAvailableCabList, i);
                                            String driverId = GeneralFunctions.getJsonValue("iDriverId", jsonDriverInfo.toString());
                                            if (!TextUtils.isEmpty(driverId)) {
                                                drivers.add(driverId);
                                            }
                                        }

                                        // Get first vehicleType
                                        JSONArray jsonVehicleTypes = generalFunc.getJsonArray("VehicleTypes", response);
                                        // vehicleTypeId is written here on the background thread,
                                        // but only when the response has AvailableCabList and at
                                        // least one VehicleTypes entry.
                                        if (jsonVehicleTypes != null && jsonVehicleTypes.length() > 0) {
                                            JSONObject jsonVehicleType = generalFunc.getJsonObject(jsonVehicleTypes, 0);
                                            vehicleTypeId = GeneralFunctions.getJsonValue("iVehicleTypeId", jsonVehicleType.toString());
                                        }
                                    }
                                }
                                return drivers;
                            }
                        }).observeOn(
                        AndroidSchedulers.mainThread()).subscribeWith(
                        new io.reactivex.observers.DisposableObserver<Object>() {
                            @Override
                            public void onNext(Object payload) {
                                onDriversFetched((ArrayList<String>) payload);
                            }

                            public void onDriversFetched(ArrayList<String> drivers) {
                                if (isUpdateScreenOnly) {
                                    return;
                                }
                                setFareVisibility(false, false);
                                // With drivers, the screen locks, keeps itself on, shows "finding
                                // drivers" and dispatches; with none, it unlocks and shows a
                                // no-drivers message.
                                if (drivers.size() > 0) {
                                    setRequestingState(true);
                                    btnRequest.setBackground(getResources().getDrawable(R.drawable.bg_waiting_state));
                                    btnRequest.setEnabled(false);

                                    // Keep-screen-on is cleared in startRequestWithTimeout's
                                    // onFinish.
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    btnRequest.setText(R.string.title_finding_drivers);
                                    requestProgress.setVisibility(View.VISIBLE);

                                    dispatchRequestToDrivers(drivers);
                                } else {
                                    setRequestingState(false);
                                    generalFunc.showGeneralMessage("", getString(R.string.message_error_no_drivers));
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (isUpdateScreenOnly) {
                                    return;
                                }
                                setRequestingState(false);
                                generalFunc.showError();
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            protected void onStart() {
                                super.onStart();
                                // In full mode the fare area shows its loader while drivers load;
                                // the screen-only mode leaves the UI as it is.
                                if (isUpdateScreenOnly) {
                                    return;
                                }
                                setFareVisibility(false, true);
                            }
                        }));
    }

    private void dispatchRequestToDrivers(List<String> arrList_temp) {
        String driverLastId = "";
        String tempList = "";

        driverRequestMethod = GeneralFunctions.getJsonValue("DRIVER_REQUEST_METHOD", userProfileJson);
        // A missing DRIVER_REQUEST_METHOD falls back to "All"; unknown values also reach the
        // switch default, which behaves like "All".
        driverRequestMethod = driverRequestMethod.equals("") ? "All" : driverRequestMethod;

        // Both strings are the same comma-joined id list, for example ["7", "9", "12"] gives
        // "7,9,12" for each.
        if (arrList_temp != null && arrList_temp.size() > 0) {
            for (int i = 0; i < arrList_temp.size(); i++) {
                if (!TextUtils.isEmpty(driverLastId)) {
                    driverLastId = driverLastId + ",";
                }
                if (!TextUtils.isEmpty(tempList)) {
                    tempList = tempList + ",";
                }
                driverLastId = driverLastId + arrList_temp.get(i);
                tempList = tempList + arrList_temp.get(i);
            }
        }

        // A new search clears requestId and the batch counter, so its first successful send stores
        // a fresh request id.
        resetRouteProgress();

        // "All" sends one request to every driver with a timeout; "Distance" and "Time" send to
        // one driver at a time; "DistanceType2" sends to pairs of drivers.
        switch (driverRequestMethod) {
            case "All":
                startRequestWithTimeout(driverLastId, tempList);
                break;
            case "Distance":
            case "Time":
                startSequentialDriverPolling(arrList_temp, tempList);
                break;
            case "DistanceType2":
                startBatchDriverPolling(arrList_temp, tempList);
                break;
            default:
                startRequestWithTimeout(driverLastId, tempList);
                break;
        }
    }

    /**
     * Sends one request to all drivers, then starts one timer; when it fires, the request is
     * treated as pending no more, keep-screen-on is cleared and the no-drivers dialog is shown.
     */
    public void startRequestWithTimeout(String requestDrivers, String requestIds) {
        sendDeliveryRequest(requestDrivers, requestIds);

        if (requestCountdown != null) {
            requestCountdown.cancel();
            requestCountdown = null;
        }
        // The timeout in seconds comes from the CAB_REQUESTING_TIMEOUT_IN_SECONDS label, with 300
        // supplied as the default to both calls.
        int timeout = generalFunc.parseInt(300,
                generalFunc.getLabel(String.valueOf(300),
                        "CAB_REQUESTING_TIMEOUT_IN_SECONDS"));
        // Milliseconds are computed as long, so 300 seconds becomes 300000 ms; the ticks do
        // nothing.
        requestCountdown = new CountDownTimer(timeout * 1000L, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                isRequestPending = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                onNoDriversFound(true);
            }
        };
        requestCountdown.start();
        // Cleared here so a fresh search does not stay marked as a finished one in onResume.
        noDriversFound = false;
    }

    /**
     * Stops whichever timer or poller is running and nulls each one, so a later search builds
     * fresh objects; busyCountdown and isRequestPending are left unchanged.
     */
    public void stopRequestTasks() {
        if (requestCountdown != null) {
            requestCountdown.cancel();
            requestCountdown = null;
        }
        if (driverPoller != null) {
            driverPoller.stop();
            driverPoller = null;
        }
        if (batchDriverPoller != null) {
            batchDriverPoller.stop();
            batchDriverPoller = null;
        }
    }

    private void resetRouteProgress() {
        requestId = "";
        requestBatchIndex = 0;
    }

    /**
     * Needs senderInput and its location to be set, since both are read without checks; each
     * receiver also needs a location.
     */
    private void sendDeliveryRequest(String requestedDrivers, String total_arrDrivers) {
        // After the first successful send, requestId is set and requestBatchIndex is at least 1.
        // From then on only the single id at that position in the comma list is sent. For example,
        // "7,9,12" with requestBatchIndex 1 sends "9". If the index is past the end, the whole
        // string is sent. Paired-driver mode always sends the whole batch.
        if (!TextUtils.isEmpty(requestId) && requestBatchIndex > 0 && !"DistanceType2".equals(driverRequestMethod)) {
            String[] requestedDriverArr = requestedDrivers.split(",");
            if (requestedDriverArr.length > 0 && requestBatchIndex < requestedDriverArr.length) {
                requestedDrivers = requestedDriverArr[requestBatchIndex];
            }
        }

        // The trip id is the member id followed by the current epoch seconds as plain text, for
        // example "42" and 1000 give "421000".
        @SuppressLint("DefaultLocale") String tripId = generalFunc.getMemberId() + System.currentTimeMillis() / 1000;

        // Build request;
        List<DeliveryPlaceInfo> places = new ArrayList<>();
        // The sender always comes first in places, followed by each receiver in current list
        // order.
        DeliveryPlaceInfo senderPlace = new DeliveryPlaceInfo();
        senderPlace.setPhone(senderInput.getPhone());
        senderPlace.setAddress(senderInput.getLocation().getAddress());
        senderPlace.setLon(senderInput.getLocation().getLongitude());
        senderPlace.setLat(senderInput.getLocation().getLatitude());
        senderPlace.setName(senderInput.getName());
        senderPlace.setEmail(senderInput.getEmail());
        places.add(senderPlace);
        if (receivers.size() > 0) {
            for (DeliveryInfoInput input : receivers) {
                DeliveryPlaceInfo dpInfo = new DeliveryPlaceInfo();
                dpInfo.setPhone(input.getPhone());
                dpInfo.setAddress(input.getLocation().getAddress());
                dpInfo.setType(input.getPackageType());
                dpInfo.setCod(String.valueOf(input.getCodAmount()));
                dpInfo.setWeight(input.getWeight());
                dpInfo.setLon(input.getLocation().getLongitude());
                dpInfo.setLat(input.getLocation().getLatitude());
                dpInfo.setDetail(input.getNote());
                dpInfo.setName(input.getName());
                dpInfo.setEmail(input.getEmail());

                places.add(dpInfo);
            }
        }

        // Marked pending before the call, so back presses ask for confirmation even while the
        // first send is still in flight.
        isRequestPending = true;

        Bundle bundle = new Bundle();
        App.getInstance().getAnalytics().logEvent("passenger_request_delivery_requested", bundle);
        requestStartTime = System.currentTimeMillis();
        if (AppStatus.isNewSignup) {
            if (AppStatus.pendingRequestedEvent && AppStatus.signupTime != 0) {
                Bundle params = new Bundle();
                params.putString("type", getString(R.string.delivery));
                params.putString("time", String.valueOf((System.currentTimeMillis() - AppStatus.signupTime) / 1000));
                App.getInstance().getAnalytics().logEvent("passenger_new_request_requested_signup", params);
                AppStatus.pendingRequestedEvent = false;
            }
        }

        // Every field goes as a text/plain body, and their order must match the parameter order of
        // apiService.requestToDrivers.
        disposables.add(apiService.requestToDrivers(
                RequestBody.create(MediaType.parse("text/plain"), requestedDrivers),
                RequestBody.create(MediaType.parse("text/plain"), generalFunc.getMemberId()),
                RequestBody.create(MediaType.parse("text/plain"), requestId),
                RequestBody.create(MediaType.parse("text/plain"), driverRequestMethod),
                RequestBody.create(MediaType.parse("text/plain"), "true"),
                RequestBody.create(MediaType.parse("text/plain"), vehicleTypeId),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocation().getLongitude())),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocation().getLatitude())),
                RequestBody.create(MediaType.parse("text/plain"), promoCode),
                RequestBody.create(MediaType.parse("text/plain"), "Deliver"),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocation().getAddress())),
                RequestBody.create(MediaType.parse("text/plain"), totalFare),
                RequestBody.create(MediaType.parse("text/plain"), !TextUtils.isEmpty(senderInput.getLocation().getCountryName()) ? senderInput.getLocation().getCountryName() : ""),
                RequestBody.create(MediaType.parse("text/plain"), !TextUtils.isEmpty(senderInput.getLocation().getStateName()) ? senderInput.getLocation().getStateName() : ""),
                RequestBody.create(MediaType.parse("text/plain"), tripId),
                RequestBody.create(MediaType.parse("text/plain"), total_arrDrivers),
                RequestBody.create(MediaType.parse("text/plain"), routeDistance),
                RequestBody.create(MediaType.parse("text/plain"), couponValue),
                RequestBody.create(MediaType.parse("text/plain"),
                        AppPreferences.INSTANCE.getString(this, "key_trip_type", "Km")),
                RequestBody.create(MediaType.parse("text/plain"), JsonUtils.toJson2(places)),
                RequestBody.create(MediaType.parse("text/plain"), cbPayOption.isChecked() ? "1" : "0"),
                RequestBody.create(MediaType.parse("text/plain"), driverNote)
        ).subscribeOn(
                Schedulers.io()).observeOn(
                Schedulers.computation()).map(
                new Function<String, SendRequestToDriversResponse>() {
                    @Override
                    public SendRequestToDriversResponse apply(String responseString) {
                        SendRequestToDriversResponse response = new SendRequestToDriversResponse();
                        // The message is copied on every non-empty response; msgCode is read only
                        // on success, since it becomes requestId.
                        if (responseString != null && !responseString.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                            response.setSuccess(isDataAvail);
                            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                            if (isDataAvail) {
                                response.setMsgCode(GeneralFunctions.getJsonValue("msgCode", responseString));
                                return response;
                            } else {
                                return response;
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                }).observeOn(
                AndroidSchedulers.mainThread()).subscribeWith(
                new io.reactivex.observers.DisposableObserver<Object>() {

                    @Override
                    public void onNext(Object payload) {
                        onRequestResponse((SendRequestToDriversResponse) payload);
                    }

                    public void onRequestResponse(SendRequestToDriversResponse response) {
                        if (!response.isError()) {
                            generalFunc.hideLoading();
                            if (response.isSuccess()) {
                                // Only the first success in a search stores requestId, so every
                                // later send in the search reuses that id.
                                if (TextUtils.isEmpty(requestId)) {
                                    requestId = response.getMsgCode();
                                }
                                // Counts successful sends; after the first one it is 1, which
                                // enables the single-id selection at the top of this method.
                                requestBatchIndex++;
                            } else {
                                Bundle msgbn = new Bundle();
                                msgbn.putString("msg", response.getMessage());
                                msgbn.putString("UserProfileJson", userProfileJson);

                                // An expired session stops every timer and poller and hands off to
                                // the session handler.
                                if (!TextUtils.isEmpty(response.getMessage()) && response.getMessage().contains("SESSION_OUT")) {
                                    setRequestingState(false);
                                    stopRequestTasks();
                                    generalFunc.handleSessionExpired();
                                }

                                // Any of the three location-not-allowed answers ends the search
                                // with an alert that keeps the app running.
                                if ("LBL_PICK_DROP_LOCATION_NOT_ALLOW".equals(response.getMessage())
                                        || "LBL_DROP_LOCATION_NOT_ALLOW".equals(response.getMessage())
                                        || "LBL_PICKUP_LOCATION_NOT_ALLOW".equals(response.getMessage())) {
                                    setRequestingState(false);
                                    stopRequestTasks();
                                    showErrorAlert(generalFunc.getLabel("", response.getMessage()),
                                            generalFunc.getLabel("", "LBL_BTN_OK_TXT"),
                                            false);

                                } else if (AppConstants.GCM_FAILED_KEY.equals(response.getMessage()) || AppConstants.FCM_FAILED_KEY.equals(response.getMessage())) {
                                    stopRequestTasks();
                                    generalFunc.restartApp();

                                } else if ("DO_EMAIL_PHONE_VERIFY".equals(response.getMessage())
                                        || "DO_PHONE_VERIFY".equals(response.getMessage())
                                        || "DO_EMAIL_VERIFY".equals(response.getMessage())) {
                                    setRequestingState(false);
                                    stopRequestTasks();
                                    showVerifyDialog(generalFunc.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), msgbn);

                                } else {
                                    // Any other failure ends the search and shows a localized
                                    // message whose OK restarts the app.
                                    setRequestingState(false);
                                    stopRequestTasks();
                                    String errMsg = response.getMessage();
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        String languageLabelBasedMsg = generalFunc.getLabel("", errMsg);
                                        // getLabel is asked to translate the raw message; the
                                        // translation replaces it only when it differs from the
                                        // raw text.
                                        if (!errMsg.equalsIgnoreCase(languageLabelBasedMsg)) {
                                            errMsg = languageLabelBasedMsg;
                                        }
                                    } else {
                                        // An empty failure message falls back to the
                                        // request-failed label, with the built-in general error
                                        // text as default.
                                        errMsg = generalFunc.getLabel(getString(R.string.message_general_error), "LBL_REQUEST_FAILED_PROCESS");
                                    }
                                    showErrorAlert(errMsg, generalFunc.getLabel("", "LBL_BTN_OK_TXT"),
                                            true);
                                }
                            }
                        } else {
                            // An empty body is shown as a request failure without restarting the
                            // app.
                            setRequestingState(false);
                            stopRequestTasks();
                            showErrorAlert(generalFunc.getLabel("", "LBL_REQUEST_FAILED_PROCESS"), generalFunc.getLabel("", "LBL_BTN_OK_TXT"), false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors end the search the same way as an empty body.
                        setRequestingState(false);
                        stopRequestTasks();
                        showErrorAlert(generalFunc.getLabel("", "LBL_REQUEST_FAILED_PROCESS"), generalFunc.getLabel("", "LBL_BTN_OK_TXT"), false);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }
                }));


    }

    /**
     * A non-cancellable two-button alert whose choice is handled by onVerifyDialogAction; msgbn
     * carries the server message and the profile JSON.
     */
    private void showVerifyDialog(String message, Bundle msgbn) {
        GenerateAlertBox alertBox = new GenerateAlertBox(DeliveryActivity.this);
        alertBox.setCancelable(false);
        alertBox.setBtnClickListener(buttonId -> onVerifyDialogAction(alertBox, msgbn, buttonId));
        alertBox.setContentMessage("", message);
        alertBox.setPositiveBtn(generalFunc.getLabel("", "LBL_BTN_OK_TXT"));
        alertBox.setNegativeBtn(generalFunc.getLabel("", "LBL_BTN_CANCEL_TRIP_TXT"));
        alertBox.showAlertBox();
    }

    private void onVerifyDialogAction(GenerateAlertBox alertBox, Bundle msgbn, int listener) {
        // Button id 1 closes the alert and opens VerifyInfoActivity for a result with request code
        // 135; id 0 only closes it.
        if (listener == 1) {
            alertBox.closeAlertBox();
            new ActivityLauncher(DeliveryActivity.this).startActForResult(VerifyInfoActivity.class, msgbn, 135);

        } else if (listener == 0) {
            alertBox.closeAlertBox();
        }
    }

    /**
     * One-button alert; isRestartApp is true only for the generic failure branch, whose OK then
     * restarts the app.
     */
    private void showErrorAlert(String content, String positiveButton, boolean isRestartApp) {
        GenerateAlertBox alertBox = new GenerateAlertBox(DeliveryActivity.this);
        alertBox.setCancelable(false);
        alertBox.setBtnClickListener(listener -> onErrorAlertAction(alertBox, isRestartApp, listener));
        alertBox.setContentMessage("", content);
        alertBox.setPositiveBtn(positiveButton);
        alertBox.showAlertBox();
    }

    private void onErrorAlertAction(GenerateAlertBox alertBox, boolean isRestartApp, int listener) {
        alertBox.closeAlertBox();
        if (isRestartApp) {
            generalFunc.restartApp();
        }
    }

    /**
     * Runs on every resume; when the server reports delivery unavailable with a message, a
     * non-cancellable dialog whose OK closes this screen appears.
     */
    private void checkShipAvailability() {

        disposables.add(apiService.checkAvailableShip().subscribeOn(
                        Schedulers.io()).observeOn(
                        Schedulers.computation()).map(
                        new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String responseString) {
                                PagingResponse response = new PagingResponse();
                                if (responseString != null && !responseString.equals("")) {
                                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                                    response.setSuccess(isDataAvail);
                                    if (!isDataAvail) {
                                        response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                                    } else {
                                        return response;
                                    }
                                } else {
                                    response.setError(true);
                                }
                                return response;
                            }
                        }).observeOn(
                        AndroidSchedulers.mainThread()).subscribeWith(
                        new io.reactivex.observers.DisposableObserver<Object>() {

                            @Override
                            public void onNext(Object payload) {
                                onAvailabilityResponse((PagingResponse) payload);
                            }

                            public void onAvailabilityResponse(PagingResponse response) {

                                // A dialog shows only for a parsed, unsuccessful response that has
                                // a message; success, empty bodies and network errors leave the
                                // screen open.
                                if (!response.isError() && !response.isSuccess()
                                        && !TextUtils.isEmpty(response.getMessage())) {
                                    new AlertDialog.Builder(DeliveryActivity.this)
                                            .setTitle((CharSequence) null)
                                            .setMessage(response.getMessage())
                                            .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Failures are only printed, so the screen stays usable when this
                                // check cannot reach the server.
                                throwable.printStackTrace();
                            }

                            @Override
                            protected void onStart() {
                                super.onStart();
                            }
                        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        checkShipAvailability();
        // Refreshes vehicleTypeId in the background without touching the UI.
        fetchAvailableDrivers(true);
        // Resets the button and re-estimates only when no search has ended, nothing is pending,
        // and a receiver editor was opened and is no longer visible, which is the case after
        // returning from editing a receiver.
        if (!noDriversFound && !isRequestPending
                && receiverFragment != null && !receiverFragment.isVisible()) {
            setRequestingState(false);
            btnRequest.setText(R.string.title_request_delivery);
            btnRequest.setBackground(getResources().getDrawable(R.drawable.background_button_states));
            btnRequest.setEnabled(true);
            requestProgress.setVisibility(View.GONE);

            // Re-estimates using the stored route strings; before any route exists they are empty
            // and the call returns at once.
            requestFareEstimate(routeDistance, routeTime);
        }
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled before the views are torn down, so no tick or finish callback
        // runs on a destroyed screen.
        if (requestCountdown != null) {
            requestCountdown.cancel();
        }

        if (busyCountdown != null) {
            busyCountdown.cancel();
        }

        unregisterRequestReceivers();

        if (locationHelper != null) {
            locationHelper.stop();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Also removes pending poller callbacks from their handlers so no further driver sends run
        // after the screen is gone.
        stopRequestTasks();

        super.onDestroy();
    }

    /**
     * Bottom-anchored dialog for a free-text note to the driver; confirming stores it in
     * driverNote, and closing any other way keeps the previous note.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showInformDriverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryActivity.this);
        LayoutInflater li = LayoutInflater.from(DeliveryActivity.this);
        View dialogView = li.inflate(R.layout.view_input_dialog, null);
        builder.setView(dialogView);

        TextView edtInput = dialogView.findViewById(R.id.edt_input);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.option));

        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        tvMessage.setText(getString(R.string.inform_driver));

        // The current note is shown again so it can be edited instead of retyped.
        if (!driverNote.equals("")) {
            edtInput.setText(driverNote);
        }

        final AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        // The close icon cancels the dialog, which runs onInputDialogCancel like a back press
        // does.
        dialogView.findViewById(R.id.iv_close)
                .setOnClickListener(view -> alertDialog.cancel());

        alertDialog.setOnCancelListener(dialog -> onInputDialogCancel(tvMessage, dialog));

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Focus is posted so it happens after the dialog window has laid out its views.
                tvMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        tvMessage.requestFocus();
                    }
                });
            }
        });

        alertDialog.show();

        // The confirm listener is attached after show; the views already exist from inflation, so
        // it works the same.
        dialogView.findViewById(R.id.button_confirm)
                .setOnClickListener(view -> onInputDialogConfirm(alertDialog, edtInput, view));
    }

    /**
     * Runs on every cancel, including the one inside confirm: it hides the keyboard and clears the
     * prompt text, but leaves the typed input alone.
     */
    private void onInputDialogCancel(TextView tvMessage, DialogInterface dialog) {
        AppUtils.hideKeyboard(DeliveryActivity.this);
        tvMessage.setText("");
    }

    private void onInputDialogConfirm(AlertDialog alertDialog, TextView edtInput, View view) {
        // The dialog is cancelled first and the input is read afterwards, which still works
        // because the cancel handler does not clear the input field.
        alertDialog.cancel();
        // The note is trimmed; an all-space entry becomes "" and is not prefilled the next time
        // the dialog opens.
        driverNote = edtInput.getText().toString().trim();
    }

    /**
     * Merges one edited input into the screen: receivers are matched by id and replaced or
     * appended, anything else replaces the sender. Once sender and all receivers have locations,
     * the pay option rule is applied and route and fare are fetched again.
     */
    private void addOrUpdateReceiver(DeliveryInfoInput input) {
        if(!isServiceAvailable) {
            return;
        }
        // Inputs without a phone are dropped, so every stored sender and receiver has a phone.
        if (TextUtils.isEmpty(input.getPhone())) {
            return;
        }
        if (input.isReceiver()) {
            int existingIndex = -1;
            for (int i = 0; i < receivers.size(); i++) {
                DeliveryInfoInput tempInfo = receivers.get(i);
                if (tempInfo == null) {
                    continue;
                }
                // Entries without an id never match, so they are never replaced by an incoming
                // input.
                if (TextUtils.isEmpty(tempInfo.getId())) {
                    continue;
                }
                // Every entry with the same id is replaced, and existingIndex ends at the last
                // match; for example, ids [a, b, a] with incoming a replace positions 0 and 2 and
                // report 2.
                if (tempInfo.getId().equals(input.getId())) {
                    receivers.set(i, input);
                    existingIndex = i;
                }
            }
            // A new receiver is appended and the whole list refreshed; a replacement refreshes
            // only its row.
            if (existingIndex == -1) {
                receivers.add(input);
                receiversAdapter.notifyDataSetChanged();
            } else {
                receiversAdapter.notifyItemChanged(existingIndex);
            }
        } else {
            senderInput = input;
            senderInfo.setText((!TextUtils.isEmpty(senderInput.getName()) ? senderInput.getName() + "  |  " : "")
                    + senderInput.getPhone());
            // A sender without a location leaves the previous address text on screen.
            if (senderInput.getLocation() != null) {
                senderLocation.setText(senderInput.getLocation().getAddress());
            }
        }

        // Route and fare are fetched again only once the sender exists and every receiver has a
        // location; otherwise the fare area stays as it was.
        if (senderInput != null && receivers.size() > 0 && allReceiversLocated()) {
            // Pay option is disabled for multiple receivers.
            if (receivers.size() > 1) {
                cbPayOption.setChecked(false);
                cbPayOption.setEnabled(false);
            } else {
                cbPayOption.setEnabled(true);
            }
            setFareVisibility(false, true);
            fetchRouteAndFare();
        }

        refreshOptionsVisibility();
    }

    /**
     * Options appear only when every receiver has a location. Sort, optimize and the second
     * divider also need more than one receiver, and the add option disappears at maxReceivers.
     */
    private void refreshOptionsVisibility() {
        if (allReceiversLocated()) {
            dividerOptions.setVisibility(View.VISIBLE);
            optionsHolder.setVisibility(View.VISIBLE);
            if (receivers.size() > 1) {
                dividerOptions2.setVisibility(View.VISIBLE);
                // Sort is shown only when neither Sort nor Done is visible, so an active sort
                // mode, which shows Done, is not disturbed.
                if (View.GONE == optionDone.getVisibility() && View.GONE == optionSort.getVisibility()) {
                    optionSort.setVisibility(View.VISIBLE);
                }
                optimizeRouteHolder.setVisibility(View.VISIBLE);
                // With maxReceivers 5, five receivers hide the add option and four show it; this
                // check only runs when there is more than one receiver.
                if (receivers.size() >= maxReceivers) {
                    optionAddReceiver.setVisibility(View.GONE);
                } else {
                    optionAddReceiver.setVisibility(View.VISIBLE);
                }
            } else {
                // With a single receiver, sort mode ends visually, but the add option keeps
                // whatever visibility it already had.
                dividerOptions2.setVisibility(View.GONE);
                optionSort.setVisibility(View.GONE);
                optionDone.setVisibility(View.GONE);
                optimizeRouteHolder.setVisibility(View.GONE);
            }
        } else {
            dividerOptions.setVisibility(View.GONE);
            optionsHolder.setVisibility(View.GONE);
            optimizeRouteHolder.setVisibility(View.GONE);
        }

        // This only ever hides the fare panel; showing it is left to setFareVisibility.
        if (senderInput == null || receivers == null || receivers.size() == 0 || !allReceiversLocated()) {
            orderHolder.setVisibility(View.GONE);
        }
    }

    /**
     * setGone hides the whole fare panel; otherwise showLoader picks between spinner and price.
     * Calls here use (false, true) for loading, (false, false) for a shown price and (true, true)
     * after an estimate failure.
     */
    private void setFareVisibility(boolean setGone, boolean showLoader) {
        orderHolder.setVisibility((setGone) ? View.GONE : View.VISIBLE);
        if (showLoader) {
            fareHolder.setVisibility(View.GONE);
            fareProcess.setVisibility(View.VISIBLE);
        } else {
            fareProcess.setVisibility(View.GONE);
            fareHolder.setVisibility(View.VISIBLE);
        }

    }

    /**
     * False for a null or empty list, and false when any receiver has no location; for example,
     * two receivers where one has no location gives false.
     */
    private boolean allReceiversLocated() {
        boolean result = (receivers != null && receivers.size() > 0);

        if (result) {
            for (DeliveryInfoInput input : receivers) {
                if (input.getLocation() == null) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Asks the routing service for a path from the sender through the receivers in list order and
     * stores its totals, then asks for a fare estimate from them. It returns at once unless the
     * sender and every receiver have locations.
     */
    private void fetchRouteAndFare() {
        if (senderInput == null || senderInput.getLocation() == null || !allReceiversLocated()) {
            return;
        }
        // Any applied promo is dropped whenever the route is fetched again, so each new estimate
        // starts without a discount.
        promoCode = "";
        promoDiscountType = "";
        promoDiscountValue = "";

        StringBuilder waypoints = new StringBuilder();
        String startLat = String.valueOf(senderInput.getLocation().getLatitude());
        String startLng = String.valueOf((senderInput.getLocation().getLongitude()));
        String endLat = "";
        String endLng = "";
        // The last receiver is the destination and every earlier one is a waypoint; for example,
        // receivers R0, R1, R2 give end R2 and waypoints "lat0,lng0|lat1,lng1".
        if (receivers.size() > 0) {
            endLat = String.valueOf(receivers.get(receivers.size() - 1).getLocation().getLatitude());
            endLng = String.valueOf(receivers.get(receivers.size() - 1).getLocation().getLongitude());
            if (receivers.size() > 1) {
                // All receivers except the last one are waypoints
                for (int i = 0; i < receivers.size() - 1; i++) {
                    if (i == 0) {
                        waypoints.append(receivers.get(0).getLocation().getLatitude());
                        waypoints.append(",");
                        waypoints.append(receivers.get(0).getLocation().getLongitude());
                    } else {
                        waypoints.append("|");
                        waypoints.append(receivers.get(i).getLocation().getLatitude());
                        waypoints.append(",");
                        waypoints.append(receivers.get(i).getLocation().getLongitude());
                    }
                }
            }
        }

        // The base URL and key both come from labels; the route is requested with the "bike"
        // profile.
        disposables.add(ApiClient.create(
                generalFunc.getLabel("https://place.example/", "LBL_PLACE_API"))
                .route(generalFunc.getLabel("https://place.example/",
                        "LBL_PLACE_API_KEY"),
                        startLat,
                        startLng,
                        endLat,
                        endLng,
                        "bike",
                        waypoints.toString()
                ).subscribeOn(
                        Schedulers.io()).observeOn(
                        Schedulers.computation()).observeOn(
                        AndroidSchedulers.mainThread()).subscribeWith(
                        new io.reactivex.observers.DisposableObserver<Object>() {

                            @Override
                            public void onNext(Object payload) {
                                onRouteResponse((GVRouteResponse) payload);
                            }

                            public void onRouteResponse(GVRouteResponse response) {
                                showLoading(false, null);
                                double distance = 0;
                                double time = 0;
                                // Distance and duration are summed over every route in the
                                // response, and values that cannot be parsed count as 0.
                                for (GVRouteItem route : response.getRoutes()) {
                                    distance += generalFunc.parseDouble(0, route.getDistance());
                                    time += generalFunc.parseDouble(0, route.getDuration());
                                }
                                // Stored as text, for example 1250.0 becomes "1250.0";
                                // routeDistance is later sent with the driver request, and both
                                // fields feed the onResume re-estimate.
                                routeDistance = String.valueOf(distance);
                                routeTime = String.valueOf(time);

                                requestFareEstimate(String.valueOf(distance), String.valueOf(time));
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On failure only the loading state is cleared, so the fare area
                                // keeps its loader and no estimate is requested.
                                showLoading(false, null);
                            }
                        }));
    }

    /**
     * Gets the price for the current stops, vehicle type and promo, and shows the first goship
     * fare. It returns early unless distance and time are non-empty and every location is known.
     */
    private void requestFareEstimate(String distance, String time) {
        if (TextUtils.isEmpty(distance) || TextUtils.isEmpty(time)) {
            return;
        }
        if (senderInput == null || senderInput.getLocation() == null || !allReceiversLocated()) {
            return;
        }
        setFareVisibility(false, true);

        // Build request;
        List<DeliveryPlaceInfo> places = new ArrayList<>();

        // Only receivers are listed here; the sender's coordinates go as separate fields.
        for (DeliveryInfoInput input : receivers) {
            DeliveryPlaceInfo dpInfo = new DeliveryPlaceInfo();
            dpInfo.setPhone(input.getPhone());
            dpInfo.setAddress(input.getLocation().getAddress());
            dpInfo.setType(input.getPackageType());
            dpInfo.setCod(String.valueOf(input.getCodAmount()));
            dpInfo.setWeight(input.getWeight());
            dpInfo.setLon(input.getLocation().getLongitude());
            dpInfo.setLat(input.getLocation().getLatitude());
            dpInfo.setDetail(input.getNote());
            dpInfo.setName(input.getName());
            dpInfo.setEmail(input.getEmail());

            places.add(dpInfo);
        }

        // Every field goes as a text/plain body, and their order must match the parameters of
        // apiService.estimateFareShip.
        @SuppressLint("DefaultLocale")
        Observable<String> estimateFareObservable = apiService.estimateFareShip(
                RequestBody.create(MediaType.parse("text/plain"), generalFunc.getMemberId()),
                RequestBody.create(MediaType.parse("text/plain"), vehicleTypeId),
                RequestBody.create(MediaType.parse("text/plain"),
                        AppPreferences.INSTANCE.getString(this, "key_trip_type", "Km")),
                RequestBody.create(MediaType.parse("text/plain"), distance),
                RequestBody.create(MediaType.parse("text/plain"), time),
                RequestBody.create(MediaType.parse("text/plain"), promoDiscountType),
                RequestBody.create(MediaType.parse("text/plain"), promoDiscountValue),
                RequestBody.create(MediaType.parse("text/plain"), promoCode),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocation().getLatitude())),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(senderInput.getLocation().getLongitude())),
                RequestBody.create(MediaType.parse("text/plain"), JsonUtils.toJson2(places))
        );

        disposables.add(estimateFareObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, EstimateFareResponse>() {
            @Override
            public EstimateFareResponse apply(String responseString) {
                EstimateFareResponse response = new EstimateFareResponse();
                // Empty bodies become errors; a failure keeps only its message, and a success
                // parses the promo fields and the fare list.
                if (!TextUtils.isEmpty(responseString)) {
                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                    response.setSuccess(isDataAvail);
                    if (isDataAvail) {
                        response.setRideLater(GeneralFunctions.checkDataAvail("ridelater", responseString));
                        response.setAvailablePromoCode(GeneralFunctions.getJsonValue("availablePromoCode", responseString));
                        response.setAvailablePromoMessage(GeneralFunctions.getJsonValue("availablePromoMessage", responseString));

                        ArrayList<HashMap<String, String>> data_list = new ArrayList<>();
                        // On success the message key holds the fare array; entries are read in
                        // order.
                        JSONArray jsonArray = generalFunc.getJsonArray(AppConstants.MESSAGE_KEY, responseString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = generalFunc.getJsonObject(jsonArray, i);
                            String vCarType = GeneralFunctions.getJsonValue("vCarType", item.toString());
                            // Only goship entries with a non-empty total_fare enter the fare list.
                            if (!"goship".equals(vCarType)) {
                                continue;
                            }
                            String totalFare = GeneralFunctions.getJsonValue("total_fare", item.toString());
                            if (TextUtils.isEmpty(totalFare)) {
                                continue;
                            }
                            // The field is set on the background thread. If several goship entries
                            // exist, it holds the first one, matching the one the screen shows.
                            if (data_list.isEmpty()) {
                                DeliveryActivity.this.totalFare = totalFare;
                            }

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("iVehicleTypeId", GeneralFunctions.getJsonValue("iVehicleTypeId", item.toString()));
                            map.put("total_fare", totalFare);
                            map.put("total_fare_old", GeneralFunctions.getJsonValue("total_fare_old", item.toString()));

                            data_list.add(map);
                        }
                        response.setFareList(data_list);
                    } else {
                        response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                    }
                } else {
                    response.setError(true);
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onNext(Object response) {
                onEstimateResponse((EstimateFareResponse) response);
            }

            public void onEstimateResponse(EstimateFareResponse response) {
                if (!response.isError()) {
                    if (response.isSuccess()) {
                        setFareVisibility(false, false);

                        // Promo
                        if (!TextUtils.isEmpty(response.getAvailablePromoCode()) && !response.getAvailablePromoCode().equals(promoCode)) {
                            showSurgeConfirmPromo(response.getAvailablePromoCode(), response.getAvailablePromoMessage(), distance, time);
                        }

                        // The first fare entry sets the vehicle type and the shown price; the old
                        // price appears only when the entry has one.
                        if (response.getFareList() != null && response.getFareList().size() > 0) {
                            HashMap<String, String> map = response.getFareList().get(0);
                            vehicleTypeId = map.get("iVehicleTypeId");
                            newPrice.setText(map.get("total_fare"));
                            if (!TextUtils.isEmpty(map.get("total_fare_old"))) {
                                oldPrice.setText(map.get("total_fare_old"));
                                oldPrice.setVisibility(View.VISIBLE);
                            } else {
                                oldPrice.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A failed estimate shows the server's localized message and hides the
                        // fare panel.
                        generalFunc.showGeneralMessage("", generalFunc.getLabel("", response.getMessage()));
                        setFareVisibility(true, true);
                    }
                } else {
                    generalFunc.showError();
                    setFareVisibility(true, true);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                generalFunc.showError();
                setFareVisibility(true, true);
            }
        }));
    }

    /**
     * Non-cancellable prompt: yes validates the offered code through onPromoConfirmed, and no
     * leaves the current fare as it is.
     */
    private void showSurgeConfirmPromo(String promo, String message, String distance, String time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryActivity.this);
        builder.setTitle((CharSequence) null);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.text_yes), (dialog, which) -> {
            onPromoConfirmed(promo, distance, time, dialog, which);
        });
        builder.setNegativeButton(getString(R.string.text_no), (dialog, which) -> {
            dialog.dismiss();
        });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private void onPromoConfirmed(String promo, String distance, String time, DialogInterface dialog, int which) {
        dialog.dismiss();
        confirmPromoCode(promo, distance, time);
    }

    /**
     * Checks the code with the server; a valid code is stored and the fare is estimated again,
     * while other answers only show a message.
     */
    private void confirmPromoCode(String promo, String distance, String time) {
        disposables.add(apiService.checkPromoCode(promo, generalFunc.getMemberId()).subscribeOn(
                Schedulers.io()).observeOn(
                Schedulers.computation()).map(
                new Function<String, CheckPromoCodeResponse>() {
                    @Override
                    public CheckPromoCodeResponse apply(String responseString) {
                        CheckPromoCodeResponse response = new CheckPromoCodeResponse();
                        // The action, discount type and discount value are copied as received;
                        // only an empty body counts as an error.
                        if (responseString != null && !responseString.equals("")) {
                            response.setAction(GeneralFunctions.getJsonValue(AppConstants.ACTION_KEY, responseString));
                            response.setDiscountType(GeneralFunctions.getJsonValue("eType", responseString));
                            response.setDiscountValue(GeneralFunctions.getJsonValue("fDiscount", responseString));
                            return response;
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                }).observeOn(
                AndroidSchedulers.mainThread()).subscribeWith(
                new io.reactivex.observers.DisposableObserver<Object>() {

                    @Override
                    public void onNext(Object payload) {
                        onPromoResponse((CheckPromoCodeResponse) payload);
                    }

                    public void onPromoResponse(CheckPromoCodeResponse response) {

                        if (!response.isError()) {
                            // Action "1" applies the code, "01" reports it expired, and anything
                            // else reports it invalid.
                            switch (response.getAction()) {
                                case "1":
                                    promoCode = promo;
                                    promoDiscountType = response.getDiscountType();
                                    promoDiscountValue = response.getDiscountValue();

                                    // Re-estimation uses the same distance and time passed in, now
                                    // with the stored promo fields.
                                    requestFareEstimate(distance, time);
                                    Toast.makeText(DeliveryActivity.this, LabelStrings.getInstance().promoApplied, Toast.LENGTH_LONG).show();
                                    break;
                                case "01":
                                    generalFunc.showGeneralMessage("", LabelStrings.getInstance().promoExpired);
                                    break;
                                default:
                                    generalFunc.showGeneralMessage("", LabelStrings.getInstance().promoInvalid);
                                    break;
                            }

                        } else {
                            generalFunc.showError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        generalFunc.showError();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }
                }));
    }

    /**
     * Runs on the main thread; null events or events without input are ignored, and everything
     * else goes through addOrUpdateReceiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeliveryInfoInputChangedEvent(DeliveryInfoInputChangedEvent event) {
        if (event == null) {
            return;
        }
        DeliveryInfoInput input = event.getDeliveryInfo();
        if (input == null) {
            return;
        }
        addOrUpdateReceiver(input);
    }

    @Override
    public void onLocationResult(String address, double latitude, double longitude, String filteredAddress, String country, String state, String locationTag, Object extra) {
        // Only results tagged LOCATION_SENDER are handled; any other tag is ignored.
        if ("LOCATION_SENDER".equalsIgnoreCase(locationTag)) {
            senderLocation.setText(address);
            LocationInput locationInput = new LocationInput();
            locationInput.setAddress(address);
            locationInput.setLatitude(latitude);
            locationInput.setLongitude(longitude);
            // The location is set on the existing sender when there is one, so the name and phone
            // from the profile are kept; otherwise a new sender is created with only a location.
            if (senderInput == null) {
                senderInput = new DeliveryInfoInput();
            }
            senderInput.setLocation(locationInput);

            // After the pickup is known, this asks the server whether delivery is allowed there;
            // the answer sets isServiceAvailable.
            disposables.add(apiService.loadAvailableCab(
                    String.valueOf(latitude),
                    String.valueOf(longitude),
                    generalFunc.getMemberId(),
                    address,
                    country,
                    state,
                    "goship",
                    "",
                    "Deliver",
                    "1"
            ).subscribeOn(
                    Schedulers.io())
                    .observeOn(
                            Schedulers.computation()).map(
                            new Function<String, AvailableCabResponse>() {
                                @Override
                                public AvailableCabResponse apply(String responseString) {
                                    AvailableCabResponse response = new AvailableCabResponse();
                                    if (responseString != null && !responseString.equals("")) {
                                        String errMsg = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString);
                                        response.setMessage(errMsg);
                                        // A SESSION_OUT message skips the rest of the parsing.
                                        if (!TextUtils.isEmpty(errMsg) && errMsg.contains("SESSION_OUT")) {
                                            response.setSessionOut(true);
                                            return response;
                                        } else {
                                            response.setStateAllow(GeneralFunctions.getJsonValue("stateAllow", responseString));
                                            response.setStateNotAllowMessage(GeneralFunctions.getJsonValue("stateNotAllowMessage", responseString));
                                            String CurrentCountry = GeneralFunctions.getJsonValue("CurrentCountry", responseString);
                                            String CurrentCity = GeneralFunctions.getJsonValue("CurrentCity", responseString);
                                            response.setCurrentCountry(CurrentCountry);
                                            response.setCurrentCity(CurrentCity);


                                            // Only vehicle types whose eType is "Ride" are kept; a
                                            // parse failure returns the response with the fields
                                            // set before it.
                                            JSONArray jsonArray = generalFunc.getJsonArray("VehicleTypes", responseString);
                                            ArrayList<String> vehicleTypeList = new ArrayList<>();
                                            try {

                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    JSONObject item = generalFunc.getJsonObject(jsonArray, i);
                                                    if (GeneralFunctions.getJsonValue("eType", item.toString()).equals("Ride")) {
                                                        vehicleTypeList.add(item.toString());
                                                    }
                                                }
                                            } catch (Exception e) {
                                                util.log.Logger.logException(e);
                                                return response;
                                            }
                                            response.setVehicleTypes(vehicleTypeList);

                                            JSONArray jsonAvailCabList = generalFunc.getJsonArray("AvailableCabList", responseString);
                                            // Cabs count as available when AvailableCabList has at
                                            // least one entry.
                                            response.setCabAvailable(jsonAvailCabList.length() > 0);
                                        }
                                    } else {
                                        response.setError(true);
                                    }
                                    return response;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                                @Override
                                public void onNext(Object payload) {
                                    onCabResponse((AvailableCabResponse) payload);
                                }

                                public void onCabResponse(AvailableCabResponse response) {
                                    if (!response.isError()) {
                                        if (response.isSessionOut()) {
                                            generalFunc.handleSessionExpired();

                                        } else {

                                            // Only the exact string "1" allows the service; any
                                            // other value, including empty, blocks editing.
                                            DeliveryActivity.this.isServiceAvailable = "1".equals(response.getStateAllow());

                                            if(!DeliveryActivity.this.isServiceAvailable) {
                                                // The dialog is built on the first refusal and keeps
                                                // that refusal's message afterwards; its OK closes
                                                // the screen.
                                                if(unavailableDialog == null) {
                                                    unavailableDialog = new AlertDialog.Builder(DeliveryActivity.this)
                                                            .setTitle(R.string.title_sorry)
                                                            .setMessage(response.getStateNotAllowMessage())
                                                            .setCancelable(false)
                                                            .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    finish();
                                                                }
                                                            })
                                                            .create();
                                                }
                                                if(!unavailableDialog.isShowing()) {
                                                    unavailableDialog.show();
                                                }
                                            } else {
                                                // A later allowed answer dismisses the dialog if it
                                                // is still open.
                                                if(unavailableDialog != null &&
                                                        unavailableDialog.isShowing()) {
                                                    unavailableDialog.dismiss();
                                                }
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            }));
        }
    }


    /**
     * Sends the request to one driver at a time, waiting pollDelayMs between drivers, and ends the
     * search after the last one. It is driven by a main-looper Handler that reposts this runnable.
     */
    public class DriverPoller implements Runnable {
        private Handler handler;
        int pollDelayMs = 20000;
        int driverIndex = 0;
        List<String> driverIds;
        String requestTag;

        /**
         * A null list becomes empty; restart then runs at once, so an empty list ends the search
         * immediately with the no-drivers dialog.
         */
        DriverPoller(List<String> drivers, String tag) {
            driverIds = drivers;
            if (driverIds == null) {
                driverIds = new ArrayList<>();
            }
            requestTag = tag;
            handler = new Handler();
            restart();
        }

        @Override
        public void run() {
            // Each attempt starts with onNoDriversFound(false), which leaves the searching state
            // as it is. The final attempt then calls it with true so the button
            // reads "try again".
            onNoDriversFound(false);

            // Same as driverIndex < size; for example, three drivers are sent at 0 s, 20 s and 40
            // s, and the search ends at 60 s.
            if ((driverIndex + 1) <= driverIds.size()) {
                // Send Request to the current driver;
                sendDeliveryRequest(driverIds.get(driverIndex), requestTag);

                driverIndex++;
                handler.postDelayed(this, pollDelayMs);
            } else {
                isRequestPending = false;
                onNoDriversFound(true);
                stop();
            }
        }

        /**
         * Removes every pending post and resets the index, so a later restart begins with the
         * first driver again.
         */
        void stop() {
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
            driverIndex = 0;
        }

        void restart() {
            stop();
            run();
        }
    }

    public void startSequentialDriverPolling(List<String> driverIds, String requestTag){
        if(driverPoller != null) {
            // An existing poller is stopped and replaced, so each search uses its own driver
            // list and tag.
            driverPoller.stop();
        }
        // Construction sends to the first driver right away.
        driverPoller = new DriverPoller(driverIds, requestTag);
    }
    public void startBatchDriverPolling(List<String> driverIds, String requestTag){
        if(batchDriverPoller != null) {
            // An existing poller is stopped and replaced, so each search starts at batch 0 with
            // its own driver list and tag.
            batchDriverPoller.stop();
        }
        // Construction sends the first pair right away.
        batchDriverPoller = new BatchDriverPoller(driverIds, requestTag);
    }

    /**
     * Sends to drivers in pairs, one pair every batchDelayMs, for maxBatches pairs; the next run
     * then sends all remaining drivers at once and ends the search.
     */
    public class BatchDriverPoller implements Runnable {
        private Handler handler;
        int batchDelayMs = 10000;
        int batchIndex = 0;
        List<String> driverIds;
        String requestTag;
        final int maxBatches = 3;
        int retryCount = 0;

        BatchDriverPoller(List<String> drivers, String tag) {
            driverIds = drivers;
            if (driverIds == null) {
                driverIds = new ArrayList<>();
            }
            requestTag = tag;
            handler = new Handler();
            restart();
        }

        @Override
        public void run() {
            StringBuilder batchIds = new StringBuilder();
            onNoDriversFound(false);
            int currentBatch = batchIndex;
            // Batch n starts at driver 2n, for example batch 2 starts at index 4.
            int start = currentBatch * 2;
            if (currentBatch < maxBatches) {
                if (start < driverIds.size()) {
                    batchIds.append(driverIds.get(start));
                    // A comma is added after the first id even when there is no second one, for
                    // example a lone "e" is sent as "e,".
                    batchIds.append(",");
                    if (start + 1 < driverIds.size()) {
                        batchIds.append(driverIds.get(start + 1));
                    }
                    // Send Request to the current batch of the drivers;
                    sendDeliveryRequest(batchIds.toString(), requestTag);

                    // Increase batch index;
                    batchIndex++;
                    handler.postDelayed(this, batchDelayMs);
                } else {
                    // Running out of drivers before maxBatches ends the search right away.
                    isRequestPending = false;
                    onNoDriversFound(true);
                    stop();
                }
            } else {
                // The final sweep sends every remaining id in one list, for example ten drivers
                // leave "g,h,i,j"; the search ends immediately after this send, with no further
                // delay.
                if (start < driverIds.size()) {
                    for (int i = start; i < driverIds.size(); i++) {
                        if (i < driverIds.size() - 1) {
                            batchIds.append(driverIds.get(i));
                            batchIds.append(",");
                        } else {
                            batchIds.append(driverIds.get(i));
                        }
                    }
                    sendDeliveryRequest(batchIds.toString(), requestTag);
                }
                isRequestPending = false;
                onNoDriversFound(true);
                stop();
            }
        }

        /**
         * Removes every pending post; batchIndex is not reset here.
         */
        void stop() {
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
            retryCount = 0;
        }

        void restart() {
            stop();
            run();
        }
    }

    public void onNoDriversFound(boolean shouldTimeout) {
        // Between attempts (false) the searching state is left as it is. Only the end of a
        // search resets the button to "try again" and shows the dialog.
        if (!shouldTimeout) {
            return;
        }
        // The finished search unlocks the inputs, shows "try again" and hides the spinner.
        setRequestingState(false);
        btnRequest.setText(R.string.title_try_again);
        requestProgress.setVisibility(View.GONE);

        // Set before the finishing check, so the flag holds even when no dialog can be shown.
        noDriversFound = true;

        if (isFinishing() || isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(DeliveryActivity.this)
                .setTitle(R.string.title_sorry)
                .setMessage(R.string.message_no_drivers)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.text_ok), (d, w) -> {
                    d.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Called on acceptance: clears the pending flag, then fetchUserDetail runs whether or not the
     * token lookup succeeds, since a complete listener also runs on failure.
     */
    private void fetchFcmToken() {
        isRequestPending = false;

        DeliveryActivity activity = this;
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                task -> {
                    activity.fetchUserDetail(task);
                }).addOnFailureListener(Throwable::printStackTrace);
    }

    private void fetchUserDetail(Task task) {
        String pushToken = null;

        try {
            // The push token stays null when the task failed or its result cannot be read.
            if (task.isSuccessful() && task.getResult() != null) {
                pushToken = ((InstanceIdResult) task.getResult()).getToken();
            }
        } catch(Exception e) {
            e.fillInStackTrace();
            pushToken = null;
        }

        Observable<String> getDetailObservable =
                apiService.getDetail(
                        generalFunc.getMemberId(),
                        "Android",
                        AppUtils.getAppVersion(),
                        AppConstants.APP_TYPE,
                        pushToken
                );

        disposables.add(getDetailObservable.subscribeOn(
                Schedulers.io()).observeOn(
                Schedulers.computation()).map(
                new Function<String, GetDetailResponse>() {
                    @Override
                    public GetDetailResponse apply(String responseString) {
                        GetDetailResponse response = new GetDetailResponse();
                        if (responseString != null && !responseString.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                            String errMessage = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString);
                            response.setSuccess(isDataAvail);
                            response.setMessage(errMessage);
                            // The session flag is set whenever the message contains SESSION_OUT.
                            response.setIsSessionOut(errMessage.contains("SESSION_OUT"));

                            if (!isDataAvail) {
                                String isAppUpdate = GeneralFunctions.getJsonValue("isAppUpdate", responseString);
                                // isAppUpdate is true only when the field is exactly "true".
                                response.setIsAppUpdate("".equals(isAppUpdate) || !"true".equals(isAppUpdate) ? false : true);
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                }).observeOn(
                AndroidSchedulers.mainThread()).subscribeWith(
                new io.reactivex.observers.DisposableObserver<Object>() {

                    @Override
                    public void onNext(Object payload) {
                        onDetailResponse((GetDetailResponse) payload);
                    }

                    public void onDetailResponse(GetDetailResponse response) {
                        showLoading(false, null);
                        // Success stores the fresh profile, opens MainActivity with it and
                        // finishes every activity in this task's affinity.
                        if (!response.isError() && response.isSuccess()) {
                            generalFunc.storeData("User_Profile", response.getMessage());
                            userProfileJson = response.getMessage();
                            Bundle bn = new Bundle();
                            bn.putString("USER_PROFILE_JSON", userProfileJson);
                            new ActivityLauncher(DeliveryActivity.this).startAct(MainActivity.class, bn);
                            finishAffinity();
                        } else {
                            // Failure shows an error and unlocks the inputs, leaving the user on
                            // this screen.
                            generalFunc.showError();
                            setRequestingState(false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLoading(false, null);
                        generalFunc.showError();
                        setRequestingState(false);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }
                }));
    }

    /**
     * Reads the Message field of a push or realtime payload; only acceptance and busy types act,
     * and all others are ignored.
     */
    private void onTripStatusMessage(String message) {
        String msgType = GeneralFunctions.getJsonValue("Message", message);

        // If cab request is accepted by a driver, reload the user profile and open the main screen;
        if ("CabRequestAccepted".equals(msgType)) {

            // The success event carries whole seconds since the request started, and only when a
            // request was actually sent.
            if (requestStartTime > 0) {
                Bundle bn = new Bundle();
                bn.putString("type", getString(R.string.delivery));
                bn.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000));
                App.getInstance().getAnalytics().logEvent("passenger_request_succeeded", bn);
            }

            if (AppStatus.isNewSignup) {
                if (AppStatus.pendingSucceededEvent && AppStatus.signupTime != 0) {
                    Bundle params = new Bundle();
                    params.putString("type", getString(R.string.delivery));
                    params.putString("time", String.valueOf((System.currentTimeMillis() - AppStatus.signupTime) / 1000));
                    App.getInstance().getAnalytics().logEvent("passenger_new_request_succeeded_signup", params);
                    AppStatus.pendingSucceededEvent = false;
                }
            }

            // On acceptance the user profile is reloaded and the main screen opened.
            fetchFcmToken();

        } else if ("CabRequestedDriversBusy".equals(msgType)) {
            pauseRequest();
        }

    }

    /**
     * Shows a busy prompt whose cancel button counts down fifteen seconds; any earlier countdown
     * is cancelled first so only one label updates.
     */
    private void pauseRequest() {
        if (busyCountdown != null) {
            busyCountdown.cancel();
            busyCountdown = null;
        }

        if(isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_sorry);
        builder.setMessage(R.string.message_drivers_busy);
        builder.setCancelable(true);
        // Keep waiting only closes the prompt; the request, its timers and pollers keep running.
        builder.setPositiveButton(getString(R.string.text_keep_waiting), (d, w) -> {
            d.dismiss();
        });
        builder.setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> {
            onBusyCancelRequest(dialog, which);
        });

        final AlertDialog alert = builder.create();
        alert.show();

        busyCountdown = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long l) {
                // The label is updated only while the prompt is open and the screen alive; for
                // example, 9400 ms left reads 9.
                if (!isFinishing() && !isDestroyed() && alert.isShowing()) {
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setText(String.format(
                            getString(R.string.title_cancel_countdown), String.valueOf(l / 1000)));
                }
            }

            @Override
            public void onFinish() {
                // When time runs out the prompt closes, which has the same effect as choosing to
                // keep waiting.
                alert.dismiss();
            }
        };
        busyCountdown.start();
    }

    /**
     * Cancelling from the busy prompt cancels the request on the server through cancelCabRequest.
     */
    private void onBusyCancelRequest(DialogInterface dialog, int which) {
        dialog.dismiss();
        cancelCabRequest();
    }

    /**
     * All three message channels, GCM, FCM and realtime, funnel into onTripStatusMessage, so they
     * act the same way.
     */
    @Override
    public void onGcmMessage(String message) {
        onTripStatusMessage(message);
    }

    @Override
    public void onFcmMessage(String message) {
        onTripStatusMessage(message);
    }

    @Override
    public void onRealtimeMessage(String message) {
        onTripStatusMessage(message);
    }
}
