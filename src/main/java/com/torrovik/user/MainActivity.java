/*
 * Runs the rider's booking map: it shows pickup and destination markers and routes on a Google
 * map, loads nearby cabs, sends ride or delivery requests to drivers and then follows the assigned
 * trip through incoming messages. A booking goes from requestRideIfReady or the pick-up type
 * dialog through checkSurgePrice to sendScheduledRide for later rides or sendRequestToServer for
 * rides now. sendRequestToServer picks a dispatch strategy from driverRequestMethod: one countdown
 * for all drivers, DriverRequestCycler for one driver at a time, or DriverPairRequestCycler for
 * pairs, and each of them calls sendRequestToDrivers. Incoming messages reach onFcmMessage,
 * onRealtimeMessage and onGcmMessage, which swap the ride panel for the driver timer and detail
 * fragments and end in rating or result dialogs. Source, destination, cab type and trip ids are
 * plain fields shared by the map, network and lifecycle callbacks.
 */
package com.torrovik.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.ActivityCompat;

import com.analytics.AppStatus;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.App;
import com.bumptech.glide.Glide;
import com.event.LocationChangeEvent;
import com.event.NewBookingAvailable;
import com.event.RefreshCabsFinishedEvent;
import com.event.UnauthorizedRequestEvent;
import com.zalnevan.DriverDetailFragment;
import com.zalnevan.DriverTimerMapFragment;
import com.zalnevan.InputDirectionFragment;
import com.zalnevan.RideInfoFragment;
import com.zalnevan.SelectBookingTimeBottomSheetFragment;
import com.zalnevan.VehicleTypesDialog;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.AvailableCabLoader;
import com.zenvitor.files.DriverLocationTracker;
import com.zenvitor.files.FcmBroadCaseReceiver;
import com.zenvitor.files.GcmBroadCastReceiver;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.LocationUpdateTask;
import com.zenvitor.files.LocationUpdater;
import com.zenvitor.files.MapValueComparator;
import com.zenvitor.files.MyApp;
import com.zenvitor.files.ViewAnimation;
import com.torrovik.user.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.model.DeliveryInfoDetail;
import com.model.response.PagingResponse;
import com.model.response.SendRequestToDriversResponse;
import com.network.APIService;
import com.skyfishjy.library.RippleBackground;
import com.ui.CreateRoundedView;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.SelectableRoundedImageView;
import com.ui.slidinguppanel.SlidingUpPanelLayout;

import androidx.core.content.ContextCompat;
import com.torrovik.common.config.LabelStrings;
import com.dialog.PopupDialog;
import com.listeners.HomeActionListener;
import com.zenvitor.files.PolylineDecoder;
import com.network.ApiSubscriber;
import com.common.AppUtils;
import com.common.AppConstants;
import com.common.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import util.log.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseRideActivity implements OnMapReadyCallback, LocationUpdateTask.LocationCallback, HomeActionListener, VehicleTypesDialog.InfoClickListener, View.OnClickListener {
    /**
     * Methods that draw a new pickup marker remove the one held here first, so the map keeps one
     * pickup marker from these paths.
     */
    public Marker sourceMarker;
    public Marker destinationMarker;
    SupportMapFragment mapFragment;
    public RippleBackground rippleBackground;
    GoogleMap googleMap;
    public RideInfoFragment rideInfoFragment;
    private DeliveryInfoDetail deliveryInfo;
    DriverTimerMapFragment driverTimerFragment;
    private List<DeliveryInfoDetail> deliveryInfoList;
    DriverDetailFragment driverDetailFragment;
    InputDirectionFragment inputDirectionFragment;
    /**
     * Milliseconds when the last driver request went out, set in sendRequestToDrivers; a value
     * above 0 lets cancelCabRequest and the accept message log the wait in whole seconds.
     */
    long requestStartTime;
    List<Map<String, String>> driverList;
    private AlertDialog unavailableDialog;
    GcmBroadCastReceiver gcmReceiver;
    private FcmBroadCaseReceiver fcmReceiver;
    /**
     * Trip and driver details under keys such as DriverName, DriverRating and PickUpLatitude,
     * filled by setupTripDetails, passed to both trip fragments as the TripData argument and read
     * by showDriverInfoDialog.
     */
    HashMap<String, String> tripData;
    @BindView(R.id.backCardView)
    CardView backCardView;
    public SlidingUpPanelLayout sliding_layout;
    @BindView(R.id.deliverArea)
    View deliverArea;
    @BindView(R.id.deliverImgView)
    SelectableRoundedImageView deliverImgView;
    @BindView(R.id.deliverImgViewsel)
    SelectableRoundedImageView deliverImgViewsel;
    @BindView(R.id.driver_detail_content)
    FrameLayout dragView;
    @BindView(R.id.car_content)
    FrameLayout dragView1;
    SelectableRoundedImageView selectedImageView;
    @BindView(R.id.emeTapImgView)
    public ImageView emeTapImgView;
    /**
     * Timer used by the All method; cancelTimersAndCycles cancels it and sets it to null together
     * with both cyclers.
     */
    CountDownTimer requestCountdown;
    DriverRequestCycler driverCycler;
    DriverPairRequestCycler driverPairCycler;
    @BindView(R.id.iv_direction_destination)
    public ImageView imgDest;
    @BindView(R.id.iv_direction_source)
    public ImageView imgSource;
    @BindView(R.id.deliverImg)
    ImageView ivDeliver;
    Intent deliveryIntent;
    @BindView(R.id.mainArea)
    RelativeLayout mainArea;
    @BindView(R.id.mainContent)
    FrameLayout mainContent;
    AlertDialog surgeDialog;
    @BindView(R.id.otherArea)
    View otherArea;
    @BindView(R.id.otherImageView)
    SelectableRoundedImageView otherImageView;
    @BindView(R.id.otherImageViewsel)
    SelectableRoundedImageView otherImageViewsel;
    public GeneralFunctions appHelper;
    @BindView(R.id.iv_pin)
    public ImageView pinImgView;
    public Location currentLocation;
    @BindView(R.id.rideArea)
    View rideArea;
    @BindView(R.id.rideImgView)
    SelectableRoundedImageView rideImgView;
    @BindView(R.id.rideImgViewsel)
    SelectableRoundedImageView rideImgViewsel;
    /**
     * Driver rows from the cab loader, each a map with keys such as driver_id, Latitude, Longitude
     * and vPhone_driver; they supply request ids, location channel names and the accepted driver's
     * card.
     */
    public ArrayList<HashMap<String, String>> nearbyDrivers;
    public DriverLocationTracker driverLocationTracker;
    @BindView(R.id.deliverTxt)
    TextView tvDeliver;
    @BindView(R.id.otherTxt)
    TextView tvOther;
    @BindView(R.id.rideTxt)
    TextView tvRide;
    public LocationUpdater locationUpdater;
    @BindView(R.id.iv_location)
    LinearLayout userLocBtnImgView;
    public AvailableCabLoader cabSelection;
    /**
     * Trip id of the last received message; a driver cancel after trip start compares it with
     * currentTripId.
     */
    private String tripIdFromMsg;
    public Location sourceLocation;
    private PopupDialog pageDialog;
    public VehicleTypesDialog vehicleTypesDialog;
    public String userProfileJson = "";
    public String cabTypeId = "";
    public String cabTypeName = "";
    public String serviceType = "";
    public boolean hasDestination = false;
    public String destLatitude = "";
    public String destLongitude = "";
    public String destAddress = "";
    public String noteToDriver = "";
    public String sourceAddress = "";
    public String appType = "Ride";
    public ArrayList<String> driverIds = new ArrayList<>();
    public boolean isFromCardPayment = false;
    public boolean locationButtonPressed = false;
    public String tripCategory = "";
    public boolean isUfx = false;
    /**
     * Cleared after the first location that arrives while the map exists, so checkUserStatus runs
     * once per screen.
     */
    boolean isFirstLocation = true;
    boolean isCashPayment = true;
    /**
     * Set when a request is accepted or the stored profile shows a running trip. While it is false
     * the trip messages after the accept are dropped, no cab loader is created, and a back press
     * may close the screen.
     */
    boolean isTripActive = false;
    String driverId = "";
    String tripId = "";
    /**
     * Dispatch strategy from the profile's DRIVER_REQUEST_METHOD: All, Distance, Time or
     * DistanceType2. Both request switches treat any other value like All.
     */
    String driverRequestMethod = "All";
    /**
     * Chosen pickup time as yyyy-MM-dd HH:mm:ss and, on the next line, the device time-zone id;
     * both are sent with scheduled rides and the zone also with the day booking.
     */
    String scheduledTime = "";
    String scheduledTimeZone = "";
    /**
     * Now or Later, empty until chosen; after the delivery details screen it decides between an
     * immediate request and a scheduled delivery.
     */
    String bookingType = "";
    AlertDialog pickUpDialog = null;
    String rideType = "";
    String headerTitle = "";
    /**
     * Name of the shown content tab; showContentTab with defer set leaves a Map tab in place.
     */
    String contentTab = "List";
    String pendingLabel = "";
    /**
     * Trip id read from the profile's TripDetails in onCreate; non-empty means checkUserStatus
     * rebuilds the running trip view.
     */
    String currentTripId = "";
    boolean tripEndPending = false;
    String rideCategory = "";
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Every line drawn by drawRoute, kept so a back press can remove them all from the map.
     */
    List<Polyline> routePolylines = new ArrayList<>();
    public String tripType = "";
    public String stateName = "";
    public String countryName = "";
    /**
     * Cleared by setDriverAvailable(false); openRideInfo does nothing while it is false.
     */
    private boolean isRideInfoShown = true;
    private boolean isRefreshing = false;
    /**
     * One-shot id list: the next sendRequestToServer uses it instead of all nearby drivers and
     * then clears it.
     */
    String pendingDriverIds = "";
    String cabLabel = "";
    public String extraInfo = "";
    public String extraNote = "";
    public String cabTypeSelection = "";
    public Location lastLocation;
    /**
     * Member id followed by the request's epoch seconds, rebuilt on every sendRequestToServer and
     * sent with each request call.
     */
    String requestTimestamp = "";
    /**
     * The full id list of the current request; it is sent with every step of a cycle even when
     * only one or two drivers are asked.
     */
    String driverIdsSent = "";
    public String cartype = "";
    public Double baseFare = Double.valueOf(0.0D), extraFare = Double.valueOf(0.0D);
    private boolean pendingBackPress = false;
    /**
     * Keeps onUnauthorizedRequestEvent from logging out and restarting more than once.
     */
    private boolean isSessionExpired = false;
    /**
     * Server id of the running request, taken from the msgCode of its first successful call;
     * resetDriverRequest clears it before each new request.
     */
    private String driverRequestId = null;
    /**
     * Number of successful request calls for driverRequestId; sendRequestToDrivers uses it to pick
     * which driver a retry targets.
     */
    private int driverRequestIndex = 0;
    /**
     * Returned by getDisposables and disposed in onDestroy; the API calls made in this class add
     * to disposables, not to this set.
     */
    protected final CompositeDisposable requestDisposables = new CompositeDisposable();
    public boolean finishOnBack = false;
    /**
     * Camera moves tried before the map was ready; moveCameraTo, moveCameraWithZoom and
     * moveCameraWhenReady all read it and stop retrying once it reaches 3.
     */
    private int mapRetryCount = 0;

    /**
     * Leaves map pin mode: the pin icons hide, their bottom margins go back to 105 dp, a new
     * pickup marker replaces the old one and the camera zooms to level 16 on the pickup. Nothing
     * is drawn while the map or the source location is missing.
     */
    private void showSourceMarkerAndZoom() {
        // Hide address icons
        if (imgDest != null && imgDest.getVisibility() == View.VISIBLE) {
            imgDest.setVisibility(View.GONE);
        }
        if (imgSource != null && imgSource.getVisibility() == View.VISIBLE) {
            imgSource.setVisibility(View.GONE);
        }

        setImageMargins(false);

        if (googleMap != null && getSourceLocation() != null) {
            if (sourceMarker != null) {
                sourceMarker.remove();
            }
            sourceMarker = googleMap.addMarker(new MarkerOptions().zIndex(1.0f)
                    .position(new LatLng(getSourceLocation().getLatitude(),
                            getSourceLocation().getLongitude()
                    )).title("Điểm đi")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.source_marker))));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng pickupLatLng = new LatLng(getSourceLocation().getLatitude(), getSourceLocation().getLongitude());
            builder.include(pickupLatLng);

            // The instant jump to the pickup comes before the animated zoom, so only the zoom
            // change is animated.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pickupLatLng));

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pickupLatLng, 16f);
            googleMap.animateCamera(update);
        }
    }

    /**
     * Handles the three MsgType values this path needs on the UI thread; any other type is
     * ignored.
     */
    private void handleBasicTripMessage(String message) {
        String type = GeneralFunctions.getJsonValue("MsgType", message);
        switch (type) {
            case "LocationUpdate":
                // Without a cab loader there are no driver markers to move.
                if (cabSelection == null) {
                    return;
                }
                String driverId = GeneralFunctions.getJsonValue("iDriverId", message);
                String vLatitude = GeneralFunctions.getJsonValue("vLatitude", message);
                String vLongitude = GeneralFunctions.getJsonValue("vLongitude", message);

                // The driver marker is found by id in the loader's list; each coordinate parses
                // with 0.0 as fallback, and the last flag is true unless the profile's APP_TYPE
                // equals the type compared in this call, ignoring case.
                AppUtils.animateMarkerMove(
                        findDriverMarker(driverId, false),
                        new LatLng(appHelper.parseDouble(0.0, vLatitude), appHelper.parseDouble(0.0, vLongitude)),
                        false,
                        googleMap,
                        !GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX"));

                break;
            case "LocationUpdateOnTrip":
                // During a trip the timer fragment parses the message itself and moves the driver
                // on its map.
                if (driverTimerFragment != null) {
                    driverTimerFragment.updateDriverLocation(message);
                }
                break;
            case "TripRequestCancel":
                // Only the one-at-a-time methods react: the driver turned the request down, so the
                // cycler asks the next driver now instead of waiting out its delay.
                if (driverRequestMethod.equals("Distance") || driverRequestMethod.equals("Time")) {
                    if (this.driverCycler != null) {
                        this.driverCycler.sendNow();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the notification screen in a new task, but only when the hidepopup preference holds
     * the string true.
     */
    private void openNotificationPopup(int btnClick) {
        if (AppPreferences.INSTANCE.getString(this, "hidepopup", "false").equals("true")) {

            Intent intent = new Intent(MyApp.getCurrentContext(), NotiActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Runs after a TripEnd message. It reloads the user's details with the push token, null when
     * the token task failed or threw, stores the returned profile on success, then shows the
     * trip-end result from the message's sMessage and Reason with rating enabled.
     */
    private void requestTripWithToken(String message, Task<InstanceIdResult> task) {
        String token = null;
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult().getToken();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        Observable<String> call = apiService.getDetail(generalFunc.getMemberId(), "Android", AppUtils.getAppVersion(), AppConstants.USER_TYPE, token);

        disposables.add((Disposable) call.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String inputResponse) {
                        PagingResponse pagingResponse = new PagingResponse();
                        // An empty body is an error; otherwise success follows the action key and
                        // the message field carries the new profile JSON.
                        if (inputResponse != null && !inputResponse.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, inputResponse);
                            pagingResponse.setSuccess(isDataAvail);
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, inputResponse));
                        } else {
                            pagingResponse.setError(true);
                        }
                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        if (!pagingResponse.isError() && pagingResponse.isSuccess()) {
                            userProfileJson = pagingResponse.getMessage();
                        }
                        // The trip-end alert shows whether or not the profile reload succeeded;
                        // only a network error skips it.
                        showTripEndAlert(GeneralFunctions.getJsonValue("sMessage", message),
                                GeneralFunctions.getJsonValue("Reason", message), true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        appHelper.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Swaps the address input for the ride info panel. The fragment is created once with the route
     * callback and given the ride category, car type and the reserver extra; mode becomes its
     * selected tab, and a known destination gets a labelled marker and a camera move.
     */
    private void openRideInfo(int mode) {
        if (!isRideInfoShown) {
            return;
        }
        if (rideInfoFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("RideDeliveryType", rideCategory);
            bundle.putString("cartype", cartype);
            bundle.putBoolean("reserver", getIntent().getExtras().getBoolean("reserver", false));
            // The fragment hands back an encoded route plus optional start and end points, which
            // drawRoute turns into polylines.
            rideInfoFragment = RideInfoFragment.newInstance((points, start, end) -> drawRoute(points, start, end));
            rideInfoFragment.setArguments(bundle);
        }
        if (driverTimerFragment != null) {
            pinImgView.setVisibility(View.GONE);
        }
        configureRideInfo(mode);
        dragView.setVisibility(View.GONE);
        dragView1.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        // commit throws IllegalStateException once the activity's state is saved; the retry with
        // commitAllowingStateLoss still swaps the panel.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.car_content, rideInfoFragment).commit();
            SearchActivity.isActive = false;
        } catch (IllegalStateException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.car_content, rideInfoFragment).commitAllowingStateLoss();
            SearchActivity.isActive = false;
        }
        setDeliveryAreaVisible(false);
        // Destination coordinates are strings: blank ones skip the marker, and ones that fail to
        // parse become 0.0.
        if (hasDestination && googleMap != null && !getDestLatitude().trim().equals("") && !getDestLongitude().trim().equals("")) {
            // The marker label is the first comma-separated part of the address plus an ellipsis,
            // so "12 Main St, District 1" becomes "12 Main St ...".
            destinationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(appHelper.parseDouble(0.0, getDestLatitude()), appHelper.parseDouble(0.0, getDestLongitude())))
                    .title("Điểm đến").zIndex(1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, R.drawable.destination_marker,
                            getDestAddress().split(",")[0] + " ..."))));
            moveCameraTo(appHelper.parseDouble(0.0, getDestLatitude()), appHelper.parseDouble(0.0, getDestLongitude()));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returning true consumes the click, so the map neither opens the info window nor moves the
     * camera to the marker.
     */
    private static boolean hideMarkerInfo(Marker marker) {
        marker.hideInfoWindow();
        return true;
    }

    /**
     * Accepting the surge price resumes the booking the surge check paused: a non-blank pickType
     * means a scheduled ride, a blank one a request now.
     */
    private void onSurgeAccepted(String pickType, View v) {
        surgeDialog.dismiss();
        if (!pickType.trim().equals("")) {
            requestRideSchedule();
        } else {
            sendRequestToServer();
        }
    }

    /**
     * Declining drops the booking attempt and restores the book button without leaving the ride
     * panel.
     */
    private void onSurgeCancelled(View v) {
        surgeDialog.dismiss();
        resetRideInfo(false);
    }

    /**
     * Handles realtime messages by MsgType on the UI thread, with the same three cases as
     * handleBasicTripMessage plus driver arrival.
     */
    private void handleTripEvent(String msg) {
        String type = GeneralFunctions.getJsonValue("MsgType", msg);
        switch (type) {
            case "LocationUpdate":
                if (cabSelection == null) {
                    return;
                }
                String driverId = GeneralFunctions.getJsonValue("iDriverId", msg);
                String vLatitude = GeneralFunctions.getJsonValue("vLatitude", msg);
                String vLongitude = GeneralFunctions.getJsonValue("vLongitude", msg);

                AppUtils.animateMarkerMove(
                        findDriverMarker(driverId, false),
                        new LatLng(appHelper.parseDouble(0.0, vLatitude), appHelper.parseDouble(0.0, vLongitude)),
                        false,
                        googleMap,
                        !GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX"));

                break;
            case "LocationUpdateOnTrip":
                if (driverTimerFragment != null) {
                    driverTimerFragment.updateDriverLocation(msg);
                }
                break;
            case "TripRequestCancel":
                if (driverRequestMethod.equals("Distance") || driverRequestMethod.equals("Time")) {
                    if (this.driverCycler != null) {
                        this.driverCycler.sendNow();
                    }
                }
                break;
            case "DriverArrived":
                // The timer fragment is marked as arrived and shows the arrival label; rides also
                // get that label as a message.
                if (driverTimerFragment != null) {
                    driverTimerFragment.isDriverArrived = true;
                    driverTimerFragment.setDriverStatus(appHelper.getLabel("", "LBL_DRIVER_ARRIVED_TXT"));
                }
                if (rideType != null && rideType.equals("Ride")) {
                    appHelper.showGeneralMessage("", appHelper.getLabel("", "LBL_DRIVER_ARRIVED_TXT"));
                }
                break;
            // Any other MsgType goes whole to onGcmMessage, which switches on the Message field
            // instead.
            default:
                onGcmMessage(msg);
                break;
        }
    }

    /**
     * Positive button of the booking-success dialog: opens the booking history with the profile
     * and the isrestart flag.
     */
    private void openHistoryScreen(DialogInterface dialog, int which) {
        dialog.cancel();

        Bundle bn = new Bundle();
        bn.putString("UserProfileJson", userProfileJson);
        bn.putBoolean("isrestart", true);
        new ActivityLauncher(this).startAct(HistoryActivity.class, bn);
    }

    /**
     * Starts a new instance of this screen with the profile and finishes this one and the
     * activities below it in the task, giving a fresh booking screen.
     */
    private void restartMainScreen(DialogInterface dialog, int which) {
        dialog.cancel();
        Bundle bn = new Bundle();
        bn.putString("USER_PROFILE_JSON", userProfileJson);
        new ActivityLauncher(this).startAct(MainActivity.class, bn);
        finishAffinity();
    }

    private void openVerifyInfo(Bundle bn, View v) {
        // Request code 135 returns to onActivityResult, which reloads the stored profile for any
        // result.
        new ActivityLauncher(this).startActForResult(VerifyInfoActivity.class, bn, 135);
    }

    /**
     * Draws a route from an encoded polyline and frames pickup and destination. Precondition:
     * sourceLocation is set and destLatitude and destLongitude hold numbers, because the bounds
     * parse them with Double.parseDouble.
     */
    private void drawRoute(String points, LatLng start, LatLng end) {
        PolylineDecoder decoder = new PolylineDecoder();
        if (googleMap != null) {
            List<LatLng> routePoints = decoder.decode(points);
            // An empty or undecodable route draws nothing, but the camera is still fitted below.
            if (routePoints != null && routePoints.size() > 0) {
                // Dotted grey connectors join the given start point to where the decoded route
                // begins and its end to the given end point.
                if (start != null) {
                    routePolylines.add(googleMap.addPolyline(new PolylineOptions().add(start, routePoints.get(0)).width(8.0f)
                            .pattern(Arrays.asList(new PatternItem[]{new Gap(10.0f), new Dot()})).color(Color.GRAY)));
                }
                if (end != null) {
                    routePolylines.add(googleMap.addPolyline(new PolylineOptions().add(routePoints.get(routePoints.size() - 1), end).width(8.0f)
                            .pattern(Arrays.asList(new PatternItem[]{new Gap(10.0f), new Dot()})).color(Color.GRAY)));
                }
                // The route itself is a 10 px blue line with round caps and joints, drawn after
                // the connectors.
                routePolylines.add(googleMap.addPolyline(new PolylineOptions().addAll(routePoints).width(10.0f)
                        .color(ContextCompat.getColor(this, R.color.blue_06)).startCap(new RoundCap())
                        .endCap(new RoundCap()).jointType(JointType.ROUND)));
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng pickupLatLng = new LatLng(sourceLocation.getLatitude(), sourceLocation.getLongitude());
            builder.include(pickupLatLng);
            builder.include(new LatLng(Double.parseDouble(destLatitude), Double.parseDouble(destLongitude)));
            // The bounds are fitted into a 290 dp square with 100 px padding.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), AppUtils.dpToPx(this, 290),
                    AppUtils.dpToPx(this, 290), 100);
            // Jumping to the pickup first means the animation only has to fit the bounds.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pickupLatLng));
            googleMap.animateCamera(update);
            if (rideInfoFragment != null) {
                // The driver note passed from the search screen is copied into the ride panel once
                // the route is shown.
                rideInfoFragment.driverNote = getIntent().getStringExtra("note_to_driver");
            }
        }
    }

    /**
     * Builds the trip view for an assigned driver. With isAppRestarted false the driver comes from
     * nearbyDrivers and the current booking; with true every detail comes from the stored profile.
     * Both paths fill tripData, hand it to the timer and detail fragments, move the pickup into
     * sourceLocation and replace the ride panel with the trip fragments.
     */
    private void setupTripDetails(boolean isAppRestarted) {
        driverDetailFragment = new DriverDetailFragment();
        driverTimerFragment = new DriverTimerMapFragment();

        Bundle bn = new Bundle();
        bn.putString("isAppRestarted", isAppRestarted + "");

        boolean isFound = false;

        tripData = new HashMap<>();

        int pos;

        // Any countdown or cycle stops here, because a driver is assigned or an existing trip is
        // being restored.
        cancelTimersAndCycles();
        if (!isAppRestarted) {
            // Without the nearby list, or below without the assigned driver in it, there is
            // nothing to fill the driver card from, so the app restarts.
            if (nearbyDrivers == null) {
                appHelper.restartApp();
                return;
            }
            for (pos = 0; pos < nearbyDrivers.size(); pos++) {
                HashMap<String, String> map = nearbyDrivers.get(pos);
                String did = map.get("driver_id");
                // driverId, set from the accept message, picks the nearby row that supplies the
                // driver's phone, rating, position, photo and car.
                if (did.equals(driverId)) {
                    tripData.put("PickUpLatitude", getSourceLocation().getLatitude() + "");
                    tripData.put("PickUpLongitude", getSourceLocation().getLongitude() + "");
                    tripData.put("PickUpAddress", sourceAddress);
                    // The vehicle icon and name come from the profile's VehicleTypes entry for the
                    // selected cab type.
                    tripData.put("eIconType", appHelper.getVehicleTypeValue(cabTypeId, "VehicleTypes", "eIconType", userProfileJson));
                    tripData.put("vVehicleType", appHelper.getVehicleTypeValue(cabTypeId, "VehicleTypes", "vVehicleType_VN", userProfileJson));

                    tripData.put("vDeliveryConfirmCode", "");
                    tripData.put("DriverTripStatus", "");

                    tripData.put("DriverPhone", map.get("vPhone_driver"));
                    tripData.put("DriverRating", map.get("average_rating"));
                    tripData.put("DriverAppVersion", map.get("iAppVersion"));
                    tripData.put("DriverLatitude", map.get("Latitude"));
                    tripData.put("DriverLongitude", map.get("Longitude"));
                    tripData.put("DriverImage", map.get("driver_img"));
                    tripData.put("DriverName", map.get("Name") + " " + map.get("LastName"));
                    tripData.put("DriverCarPlateNum", map.get("vLicencePlate"));
                    tripData.put("DriverCarName", map.get("make_title"));
                    tripData.put("DriverCarModelName", map.get("model_title"));
                    tripData.put("eType", getCurrentRideType());

                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                appHelper.restartApp();
                return;
            }

            if (tripData != null) {
                showDriverInfoDialog();
            }
        } else {
            // On restart everything comes from the profile: TripDetails, DriverDetails and
            // DriverCarDetails are nested JSON strings read with getJsonValue.
            String tripDetails = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
            String driverDetails = GeneralFunctions.getJsonValue("DriverDetails", userProfileJson);
            String driverCarDetails = GeneralFunctions.getJsonValue("DriverCarDetails", userProfileJson);

            String vTripPaymentMode = GeneralFunctions.getJsonValue("vTripPaymentMode", tripDetails);
            String tEndLat = GeneralFunctions.getJsonValue("tEndLat", tripDetails);
            String tEndLong = GeneralFunctions.getJsonValue("tEndLong", tripDetails);
            String tDAddress = GeneralFunctions.getJsonValue("tDaddress", tripDetails);

            // Any payment mode other than Cash counts as non-cash.
            isCashPayment = vTripPaymentMode.equals("Cash");

            driverId = GeneralFunctions.getJsonValue("iDriverId", tripDetails);
            tripId = GeneralFunctions.getJsonValue("iTripId", tripDetails);
            rideType = GeneralFunctions.getJsonValue("eType", tripDetails);

            // For deliveries, delivery_info splits into the stop with index 0, kept in
            // deliveryInfo, and the other stops, sorted by index into deliveryInfoList; indices 2,
            // 0, 1 give deliveryInfo for index 0 and a list of 1 then 2.
            if ("Deliver".equals(rideType)) {
                JSONArray arrDeliveryInfo = appHelper.getJsonArray("delivery_info", tripDetails);
                if (arrDeliveryInfo != null && arrDeliveryInfo.length() > 0) {
                    List<DeliveryInfoDetail> second = new ArrayList<>();

                    for (int k = 0; k < arrDeliveryInfo.length(); k++) {
                        try {
                            JSONObject obj = arrDeliveryInfo.getJSONObject(k);
                            if (obj == null) {
                                continue;
                            }
                            int index = obj.getInt("index");
                            DeliveryInfoDetail deliveryInfoDetail = null;
                            if (index != 0) {
                                deliveryInfoDetail = new DeliveryInfoDetail();
                                deliveryInfoDetail.setStatus(obj.getInt("status"));
                                deliveryInfoDetail.setIndex(index);
                                deliveryInfoDetail.setAddress(obj.getString("address"));
                                deliveryInfoDetail.setName(obj.getString("name"));
                                deliveryInfoDetail.setPhone(obj.getString("phone"));
                                deliveryInfoDetail.setLatitude(obj.getString("latitude"));
                                deliveryInfoDetail.setLongitude(obj.getString("longitude"));
                                deliveryInfoDetail.setCod(obj.getInt("cod"));
                                deliveryInfoDetail.setWeight(obj.getString("weight"));
                                deliveryInfoDetail.setType(obj.getString("type"));
                            } else {
                                deliveryInfo = new DeliveryInfoDetail();
                                deliveryInfo.setStatus(obj.getInt("status"));
                                deliveryInfo.setIndex(index);
                                deliveryInfo.setAddress(obj.getString("address"));
                                deliveryInfo.setName(obj.getString("name"));
                                deliveryInfo.setPhone(obj.getString("phone"));
                                deliveryInfo.setLatitude(obj.getString("latitude"));
                                deliveryInfo.setLongitude(obj.getString("longitude"));
                                deliveryInfo.setCod(obj.getInt("cod"));
                                deliveryInfo.setWeight(obj.getString("weight"));
                                deliveryInfo.setType(obj.getString("type"));
                            }
                            if (deliveryInfoDetail != null)
                                second.add(deliveryInfoDetail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // deliveryInfoList is replaced only when other stops exist, so a trip with
                    // just index 0 leaves it as it was.
                    if (second.size() > 0) {
                        {
                            Collections.sort(second, new Comparator<DeliveryInfoDetail>() {
                                @Override
                                public int compare(DeliveryInfoDetail o1, DeliveryInfoDetail o2) {
                                    return Integer.valueOf(o1.getIndex()).compareTo(o2.getIndex());
                                }
                            });
                        }

                        deliveryInfoList = new ArrayList<>();
                        deliveryInfoList.addAll(second);
                    }
                }
            }

            // The trip has a destination only when both coordinates are neither empty nor 0.0 and
            // the address is neither empty nor Not Set.
            if (!tEndLat.equals("0.0") && !tEndLong.equals("0.0") && !tDAddress.equals("Not Set")
                    && !tEndLat.equals("") && !tEndLong.equals("") && !tDAddress.equals("")) {

                hasDestination = true;

                destAddress = tDAddress;
                destLatitude = tEndLat;
                destLongitude = tEndLong;
            }

            tripData.put("eIconType", GeneralFunctions.getJsonValue("eIconType", tripDetails));
            tripData.put("PickUpLatitude", GeneralFunctions.getJsonValue("tStartLat", tripDetails));
            tripData.put("PickUpLongitude", GeneralFunctions.getJsonValue("tStartLong", tripDetails));
            tripData.put("vDeliveryConfirmCode", GeneralFunctions.getJsonValue("vDeliveryConfirmCode", tripDetails));
            tripData.put("PickUpAddress", GeneralFunctions.getJsonValue("tSaddress", tripDetails));
            tripData.put("vVehicleType", GeneralFunctions.getJsonValue("vVehicleType", tripDetails));
            tripData.put("eType", GeneralFunctions.getJsonValue("eType", tripDetails));


            tripData.put("DriverTripStatus", GeneralFunctions.getJsonValue("vTripStatus", driverDetails));

            tripData.put("DriverPhone", GeneralFunctions.getJsonValue("vPhone", driverDetails));
            tripData.put("DriverRating", GeneralFunctions.getJsonValue("vAvgRating", driverDetails));
            tripData.put("DriverAppVersion", GeneralFunctions.getJsonValue("iAppVersion", driverDetails));
            tripData.put("DriverLatitude", GeneralFunctions.getJsonValue("vLatitude", driverDetails));
            tripData.put("DriverLongitude", GeneralFunctions.getJsonValue("vLongitude", driverDetails));
            tripData.put("DriverImage", GeneralFunctions.getJsonValue("vImage", driverDetails));
            tripData.put("DriverName", GeneralFunctions.getJsonValue("vName", driverDetails) + " " + GeneralFunctions.getJsonValue("vLastName", driverDetails));
            tripData.put("DriverCarPlateNum", GeneralFunctions.getJsonValue("vLicencePlate", driverCarDetails));
            tripData.put("DriverCarName", GeneralFunctions.getJsonValue("make_title", driverCarDetails));
            tripData.put("DriverCarModelName", GeneralFunctions.getJsonValue("model_title", driverCarDetails));
        }

        // Both branches end here, so the fragments always get the driver and trip ids and the
        // passenger's name and image.
        tripData.put("iDriverId", driverId);
        tripData.put("iTripId", tripId);
        tripData.put("PassengerName", GeneralFunctions.getJsonValue("vName", userProfileJson));
        tripData.put("PassengerImageName", GeneralFunctions.getJsonValue("vImgName", userProfileJson));

        bn.putSerializable("TripData", tripData);
        driverTimerFragment.setArguments(bn);
        driverDetailFragment.setArguments(bn);
        driverDetailFragment.setArguments(bn);

        // The pickup becomes the source location; missing or bad coordinates fall back to 0.0.
        Location sourceLocation = new Location("");

        sourceLocation.setLatitude(appHelper.parseDouble(0.0, tripData.get("PickUpLatitude")));
        sourceLocation.setLongitude(appHelper.parseDouble(0.0, tripData.get("PickUpLongitude")));

        this.sourceLocation = sourceLocation;

        // Dropping the ride panel makes getCurrentRideType fall back to rideType or appType from
        // here on.
        if (rideInfoFragment != null) {
            rideInfoFragment.resetBookButton();
            rideInfoFragment = null;
        }

        // A failure of the direct super.onPostResume call is only logged, so the trip view still
        // opens.
        try {
            super.onPostResume();
        } catch (Exception e) {
            Logger.logException(e);
        }

        // driverDetailFragment was just created, so this always hides the delivery tab and
        // disables all three service tabs while a trip shows.
        if (driverDetailFragment != null) {
            deliverArea.setVisibility(View.GONE);
            otherArea.setEnabled(false);
            deliverArea.setEnabled(false);
            rideArea.setEnabled(false);
        }
        // A finishing activity cannot take the fragment transactions, so the app restarts instead.
        if (!isFinishing()) {
            dragView.setVisibility(View.VISIBLE);
            dragView1.setVisibility(View.GONE);

            getSupportFragmentManager().beginTransaction().replace(R.id.headerContainer, driverTimerFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.driver_detail_content, driverDetailFragment).commit();

            ViewAnimation animUpTimerMap = new ViewAnimation(userLocBtnImgView, this, R.anim.design_bottom_sheet_slide_in, 200, true);
            animUpTimerMap.start();
        } else {
            appHelper.restartApp();
        }
    }

    /**
     * Renders custom_marker_layout with the given icon and label into a bitmap for a map marker.
     * The view is measured and laid out against the screen size and the bitmap takes the measured
     * size. context must be an Activity, because the display metrics come from its window manager.
     */
    public static Bitmap createMarkerBitmap(Context context, int resource, String name) {
        View marker = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_marker_layout, null);
        ((ImageView) marker.findViewById(R.id.user_dp)).setImageResource(resource);
        ((TextView) marker.findViewById(R.id.name)).setText(name);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width of 52 in these LayoutParams is in pixels, not dp.
        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Called before every new request so the next success stores a fresh msgCode and retries count
     * from 0.
     */
    private void resetDriverRequest() {
        driverRequestId = null;
        driverRequestIndex = 0;
    }

    private void configureRideInfo(int mode) {
        if (rideInfoFragment == null) {
            return;
        }
        // The mode becomes the panel's selected tab and its service type is set to Ride.
        rideInfoFragment.serviceType = "Ride";
        rideInfoFragment.selectedIndex = mode;
    }

    /**
     * Shows the address input panel and a plain pickup marker at the source, or at the current
     * location while no source is set; the marker needs a current location even when a source
     * exists.
     */
    private void showSourceMarkerOnly() {
        Bundle bn = new Bundle();
        bn.putBoolean("isUfx", isUfx);
        dragView.setVisibility(View.GONE);
        dragView1.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        setDeliveryAreaVisible(false);
        showInputDirection(bn);
        if (currentLocation != null && googleMap != null) {
            if (sourceMarker != null) {
                sourceMarker.remove();
            }
            sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .zIndex(1.0f)
                    .position(getSourceLocation() != null ? new LatLng(getSourceLocation().getLatitude(), getSourceLocation().getLongitude())
                            : new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .title("Điểm đi")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.source_marker))));
        }
    }

    /**
     * Puts the pickup/destination input panel (InputDirectionFragment, arguments bn) in the bottom
     * area, unless the ride information panel is already there or the screen is closing.
     */
    private void showInputDirection(Bundle bn) {
        // The input panel is skipped while the ride panel exists, the screen is closing or the map
        // isn't ready.
        if (rideInfoFragment != null || isFinishing() || googleMap == null) {
            return;
        }
        inputDirectionFragment = new InputDirectionFragment();
        inputDirectionFragment.setArguments(bn);
        inputDirectionFragment.setMap(googleMap);
        getSupportFragmentManager().beginTransaction().replace(R.id.car_content, inputDirectionFragment).commitAllowingStateLoss();
    }

    /**
     * Applies addresses passed from the search screen, only when the intent carries
     * input_direction. The source is set and the cab loader created before the ride panel opens
     * and the camera is fitted; missing coordinates default to -1000.
     */
    private void readIntentExtras() {
        if (!getIntent().hasExtra("input_direction")) {
            return;
        }

        Intent intent = getIntent();
        // State and country are taken only when both are present and non-empty.
        if (intent.hasExtra("stateName") && !TextUtils.isEmpty(intent.getStringExtra("stateName")) && intent.hasExtra("countryName") &&
                !TextUtils.isEmpty(intent.getStringExtra("countryName"))) {
            stateName = intent.getStringExtra("stateName");
            countryName = intent.getStringExtra("countryName");
        }

        if (rideInfoFragment != null) {
            rideInfoFragment.driverNote = intent.getStringExtra("note_to_driver");
        }

        sourceAddress = intent.getStringExtra("souceaddress");

        Location sourceLocation = new Location("");
        sourceLocation.setLatitude(intent.getDoubleExtra("sourcelat", -1000));
        sourceLocation.setLongitude(intent.getDoubleExtra("sourcelng", -1000));

        setSourceLocation(sourceLocation);

        if (cabSelection == null) {
            initCabSelection();
        }

        destAddress = intent.getStringExtra("desaddress");

        // Coordinates are turned into strings here, so a missing value becomes "-1000.0".
        setDestination(intent.getDoubleExtra("deslat", -1000) + "",
                intent.getDoubleExtra("deslng", -1000) + "",
                destAddress, true);

        showRideInfo(0);
        Logger.debug("Destination: %s", destAddress);
        // showDestinationMarker fits pickup and destination; the call below then replaces that
        // view with a zoom on the pickup.
        showDestinationMarker();

        fitCameraToRoute(true);
    }

    /**
     * Creates and shows the static-page popup; its trip-confirm listener does nothing.
     */
    private void registerPageDialogHandler() {
        pageDialog = new PopupDialog(this);
        pageDialog.show();

        pageDialog.setTripDialog(new PopupDialog.PopupConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
    }

    private void showVerifyAlertResult(GenerateAlertBox generateAlert, Bundle bn, int btnId) {
        // Button id 1 closes the box and opens the verify screen for request 135; id 0 only closes
        // it; any other id is ignored.
        if (btnId == 1) {
            generateAlert.closeAlertBox();
            new ActivityLauncher(this).startActForResult(VerifyInfoActivity.class, bn, 135);

        } else if (btnId == 0) {
            generateAlert.closeAlertBox();
        }
    }

    /**
     * The single button of showCancelableAlert: closing it restarts the app.
     */
    private void cancelAlertAction(DialogInterface dialog, int buttonClickId) {
        dialog.cancel();
        appHelper.restartApp();
    }

    private void onAlertDismissed(final boolean DoRestart, DialogInterface dialog, int which) {
        dialog.dismiss();

        if (DoRestart) {
            appHelper.restartApp();
        }
    }

    /**
     * With DoRestart the rating screen opens for the trip id in responseString, driver tracking
     * stops and the task's activities close; otherwise the home screen reloads.
     */
    private void onRatingDismissed(final boolean DoRestart, String responseString, DialogInterface d) {
        if (DoRestart) {
            Bundle bn = new Bundle();
            bn.putString("tripId", GeneralFunctions.getJsonValue("iTripId", responseString));
            new ActivityLauncher(MainActivity.this).startAct(RatingActivity.class, bn);
            releaseTracker();
            ActivityCompat.finishAffinity(MainActivity.this);
        } else {
            appHelper.reloadHome();
        }
    }

    /**
     * Applies cameraPosition once the map exists, polling every 200 ms while mapRetryCount is
     * below 3. When the animation ends it redraws the pickup marker at the current location unless
     * a driver is assigned, then refreshes the go-now state.
     */
    private void moveCameraWhenReady(CameraPosition cameraPosition) {
        if (googleMap == null) {
            if (mapRetryCount < 3) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveCameraWhenReady(cameraPosition);
                    }
                }, 200);
            }
            return;
        }

        // Jumping first and then animating to the same position leaves the finish callback to run
        // straight after.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                LatLng current_lat = googleMap.getCameraPosition().target;

                // A non-empty driverId means the trip view owns the map, so the pickup marker is
                // left alone.
                if (currentLocation != null && googleMap != null && driverId.isEmpty()) {
                    if (sourceMarker != null) {
                        sourceMarker.remove();
                    }
                    sourceMarker = googleMap.addMarker(new MarkerOptions().zIndex(1.0f).position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).title("Điểm đi").icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.source_marker))));
                }
                updateTripType();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Later: the dialog closes and the date-time sheet opens; the booking type becomes Later only
     * once a time is picked.
     */
    private void onPickUpLaterClicked(View v) {
        dismissPickUpDialog();
        showBookingTimePicker();
    }

    private void onPickUpCancelClicked(View v) {
        dismissPickUpDialog();
    }

    /**
     * Now: the surge check with a blank time leads on to sendRequestToServer.
     */
    private void onPickUpNowClicked(View v) {
        setBookingType("Now");
        dismissPickUpDialog();
        checkSurgePrice("");
    }

    /**
     * Exceptions from unregisterReceiver, such as for a receiver that isn't registered, are logged
     * instead of thrown.
     */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(gcmReceiver);
            unregisterReceiver(fcmReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Books a ride for scheduledTime. Precondition: the ride panel exists and a source location is
     * set, because its driverNote and the source coordinates are read directly. The reply can show
     * the verify alert, a pinsource result, a success dialog that leads home, or the server's
     * message.
     */
    public void sendScheduledRide() {
        AppPreferences preferenceHelper = AppPreferences.INSTANCE;
        String tripTypePref = preferenceHelper.getString(this, "key_trip_type", "Km");
        String deviceKey = preferenceHelper.getDeviceKey(this);
        String selectedCarType;
        if (getIntent().hasExtra("cartype")) {
            selectedCarType = getIntent().getStringExtra("cartype");
        } else {
            selectedCarType = "";
        }
        // The trip type is truck when the cartype extra is gotruck; otherwise it is the
        // key_trip_type preference, Km by default.
        String vTripType = !TextUtils.isEmpty(selectedCarType) && "gotruck".equals(selectedCarType) ? "truck" : tripTypePref;

        RideInfoFragment fragment = rideInfoFragment;
        // Promo code from the ride panel when it exists, else cabLabel.
        String label = fragment != null ? fragment.getPromoCode() : cabLabel;
        // The Quantity extra is sent only for the APP_TYPE compared here; other types send an
        // empty quantity.
        String quantity = appType.equalsIgnoreCase("UberX") ? getIntent().getStringExtra("Quantity") : "";

        disposables.add((Disposable) apiService.scheduleARide(appHelper.getMemberId(), sourceAddress,
                String.valueOf(getSourceLocation().getLatitude()), String.valueOf(getSourceLocation().getLongitude()),
                deviceKey, vTripType, getDestAddress(),
                getDestLatitude(), getDestLongitude(), scheduledTime, getCabTypeId(), scheduledTimeZone,
                "" + isCashPayment, "", "",
                stateName, countryName, new HashMap<>(), null, null, null, null, getCurrentRideType(), label, quantity,
                getNoteToDriver(), rideInfoFragment.driverNote, null, null, null, null, null, null)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String inputResponse) {
                        PagingResponse pagingResponse = new PagingResponse();
                        if (inputResponse != null && !inputResponse.equals("")) {
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, inputResponse));
                            pagingResponse.setAction(GeneralFunctions.getJsonValue(AppConstants.ACTION_KEY, inputResponse));
                            pagingResponse.setSuccess(GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, inputResponse));
                        } else {
                            pagingResponse.setError(true);
                        }
                        return pagingResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        showLoading(false, null);

                        if (!pagingResponse.isError()) {
                            // The verify alert doesn't stop the checks below, so a verify reply
                            // without pinsource or success also shows the generic message.
                            if ("DO_EMAIL_PHONE_VERIFY".equals(pagingResponse.getMessage()) || "DO_PHONE_VERIFY".equals(pagingResponse.getMessage()) || "DO_EMAIL_VERIFY".equals(pagingResponse.getMessage())) {

                                Bundle bn = new Bundle();
                                bn.putString("msg", pagingResponse.getMessage());
                                bn.putString("UserProfileJson", userProfileJson);
                                showVerifyAlert(appHelper.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);

                            }

                            // pinsource: the destination is cleared, the screen returns home and
                            // the booking-success dialog opens.
                            if ("pinsource".equals(pagingResponse.getAction())) {
                                setDestination("", "", "", false);
                                resetToHome();
                                showBookingSuccess(appHelper.getLabel("", pagingResponse.getMessage()));
                            } else if (pagingResponse.isSuccess()) {

                                // A successful booking is posted on the EventBus before its dialog
                                // appears.
                                NewBookingAvailable newBookingAvailable = new NewBookingAvailable();
                                newBookingAvailable.setAction(pagingResponse.getAction());
                                newBookingAvailable.setMessage(pagingResponse.getMessage());
                                EventBus.getDefault().post(newBookingAvailable);
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
                                builder.setCancelable(false);
                                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                                View dialogView = inflater.inflate(R.layout.dialog_booking_view, null);
                                builder.setView(dialogView);
                                TextView tvTitle = (TextView) dialogView.findViewById(R.id.titleTxt);
                                TextView tvMsg = (TextView) dialogView.findViewById(R.id.mesasgeTxt);
                                tvMsg.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                String text = appHelper.getLabel("", pagingResponse.getMessage());
                                SpannableString ss = new SpannableString(text);

                                // The bold, coloured range is fixed at characters 52 to 126, so
                                // the message label must be at least 126 characters long or
                                // setSpan throws.
                                ss.setSpan(new StyleSpan(Typeface.BOLD), 52, 126, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                ss.setSpan(new ForegroundColorSpan(
                                                getResources().getColor(R.color.neutral_10)),
                                        52, 126,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                tvTitle.setText(appHelper.getLabel("Booking Successful", "LBL_BOOKING_SUCESS"));
                                tvMsg.setText(ss);
                                ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.closeBtn);
                                // Both the close button and any dismissal start HomeActivity with
                                // CLEAR_TOP, which closes the activities above an existing
                                // HomeActivity in the task.
                                closeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });
                                builder.show();
                            } else {
                                appHelper.showGeneralMessage("", appHelper.getLabel("", pagingResponse.getMessage()));
                            }

                        } else {
                            appHelper.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLoading(false, null);
                        appHelper.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Called from onPause: unsubscribes the tracker from the location channel of every nearby
     * driver; onResume subscribes again.
     */
    public void updateDriverLocations() {
        if (driverLocationTracker != null && nearbyDrivers != null) {
            driverLocationTracker.unsubscribe(getOnlineDriverChannels());
        }
    }

    /**
     * Non-cancellable alert with an empty title and one button, labelled btnMsg, that restarts the
     * app.
     */
    public void showCancelableAlert(String message, String title, String btnMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setNegativeButton(btnMsg, (dialog, which) -> {
            cancelAlertAction(dialog, which);
        });

        Dialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Non-cancellable alert whose button restarts the app when DoRestart is true and otherwise
     * only closes it.
     */
    public void showActionAlert(String message, String buttonText, final boolean DoRestart) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);

        builder.setPositiveButton(buttonText, (dialog, which) -> onAlertDismissed(DoRestart, dialog, which));
        builder.setMessage(message);

        builder.show();
    }

    /**
     * Points the cab loader at the new pickup and reloads cabs; nothing happens before the loader
     * exists.
     */
    public void updateSourceInfo() {
        if (this.cabSelection != null) {
            this.cabSelection.setPickUpLocation(sourceLocation);
            this.cabSelection.loadCabs(false);
        }
    }

    /**
     * Shows the end of a trip. Rides with showRating open the rating screen and close the task;
     * deliveries get a success or failure dialog whose dismissal opens rating or reloads home;
     * other types reload home only when no trip was open at creation.
     */
    public void showTripEndAlert(String message, String reason, boolean showRating) {
        try {
            String suffix = ".";
            AppUtils.showAppNotification(this, message);
            // The ride type is read again from the stored profile, not from the message.
            String tripDetails = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
            rideType = GeneralFunctions.getJsonValue("eType", tripDetails);
            if ("Ride".equals(rideType) && showRating) {
                Bundle bn = new Bundle();
                bn.putString("tripId", GeneralFunctions.getJsonValue("iTripId", tripDetails));
                new ActivityLauncher(this).startAct(RatingActivity.class, bn);
                releaseTracker();
                ActivityCompat.finishAffinity(this);
            } else if ("Deliver".equals(rideType)) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                // Dismissing the delivery dialog opens the rating screen when showRating is true
                // and otherwise reloads home.
                builder.setOnDismissListener(dialogInterface -> onRatingDismissed(showRating, tripDetails, dialogInterface));
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_booking_view, null);
                builder.setView(dialogView);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.titleTxt);
                TextView tvMsg = (TextView) dialogView.findViewById(R.id.mesasgeTxt);
                ImageView imgView = (ImageView) dialogView.findViewById(R.id.image);
                if (reason != null && !reason.isEmpty()) {
                    tvTitle.setText(R.string.title_delivery_fail);
                    imgView.setImageResource(R.drawable.image_trip_fail);
                    // The reason follows the message with a full stop in between and at the end,
                    // so "Failed" with reason "closed" becomes "Failed." plus the reason prefix
                    // plus "closed.".
                    message = message + (message.endsWith(".") ? "" : ".") + "Lý do: " + reason
                            + (reason.endsWith(".") ? "" : suffix);
                } else {
                    tvTitle.setText(R.string.title_delivery_success);
                }
                tvMsg.setText(message);
                AlertDialog dialog = builder.show();
                dialogView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else if (TextUtils.isEmpty(currentTripId)) {
                // tripEndPending is cleared before the reload.
                tripEndPending = false;
                appHelper.reloadHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the bottom margin of both address pin icons, 48.25 dp when extra is true and 105 dp
     * otherwise, keeping the other margins; nothing changes before the map fragment is found.
     */
    public void setImageMargins(boolean extra) {
        if (mapFragment != null && imgSource != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgSource.getLayoutParams();
            if (params != null) {
                params.setMargins(params.leftMargin, params.topMargin,
                        params.rightMargin,
                        (extra ? AppUtils.dpToPx(this, 48.25f) : AppUtils.dpToPx(this, 105)));
                imgSource.setLayoutParams(params);
            }
        }

        if (mapFragment != null && imgDest != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgDest.getLayoutParams();
            if (params != null) {
                params.setMargins(params.leftMargin, params.topMargin,
                        params.rightMargin,
                        (extra ? AppUtils.dpToPx(this, 48.25f) : AppUtils.dpToPx(this, 105)));
                imgDest.setLayoutParams(params);
            }
        }
    }

    /**
     * Camera at the current location with zoom 15, or null before any location arrives; callers
     * skip the move on null.
     */
    public CameraPosition buildCameraPosition() {
        CameraPosition cameraPosition = null;
        if (currentLocation != null) {
            cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).zoom(15).build();
        }
        return cameraPosition;
    }

    public void cancelCabRequest() {
        // The wait is logged in whole seconds, so a request sent 45,500 ms ago logs "45".
        if (requestStartTime > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("type", serviceType);
            bundle.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000));
            App.getInstance().getAnalytics().logEvent("passenger_request_cancelled", bundle);
        }
        // The signup cancel event is logged at most once, because pendingCancelledEvent is cleared
        // after it.
        if (AppStatus.isNewSignup && AppStatus.pendingCancelledEvent && AppStatus.signupTime != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("type", serviceType);
            bundle.putString("time", String.valueOf((System.currentTimeMillis() - AppStatus.signupTime) / 1000));
            App.getInstance().getAnalytics().logEvent("passenger_new_request_cancelled_signup", bundle);
            AppStatus.pendingCancelledEvent = false;
        }


        // driverRequestId is the msgCode from the first successful request call, or null when none
        // succeeded.
        disposables.add(apiService.cancelCabRequest(appHelper.getMemberId(), driverRequestId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String inputResponse) {
                        PagingResponse pagingResponse = new PagingResponse();
                        if (inputResponse == null || inputResponse.equals("")) {
                            pagingResponse.setError(true);

                        } else {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, inputResponse);
                            pagingResponse.setSuccess(isDataAvail);
                            // The message is kept only on failure; a success carries no text.
                            if (!isDataAvail) {
                                pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, inputResponse));
                            }
                        }

                        return pagingResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        if (!pagingResponse.isError()) {
                            if (pagingResponse.isSuccess()) {

                                appHelper.reloadHome();
                            } else {
                                // DO_RESTART restarts the app; any other failure shows its label
                                // when there is one and then runs the back-press handling.
                                if ("DO_RESTART".equals(pagingResponse.getMessage())) {
                                    appHelper.restartApp();
                                } else {
                                    String message = appHelper.getLabel("", pagingResponse.getMessage());
                                    if (!TextUtils.isEmpty(message)) {
                                        appHelper.showGeneralMessage("", message);
                                    }
                                    onBackPressed();
                                }

                            }

                        } else {
                            appHelper.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        appHelper.showError();
                    }
                }));

    }

    /**
     * Stores the picked cab: id into cabTypeId, cabName into cabTypeName and the third argument
     * into serviceType, then tells the loader and reloads cabs around the pickup.
     */
    public void setCabSelectionInfo(String id, String cabName, String cabTypeName) {
        this.cabTypeId = id;
        this.cabTypeName = cabName;
        this.serviceType = cabTypeName;
        if (this.cabSelection != null) {
            this.cabSelection.setSelectedCabTypeId(id);
        }
        updateSourceInfo();
    }

    /**
     * Checks the selected cab type for surge pricing before booking. A blank pickUpType means now
     * and sends a null time; any other value is the chosen time. With no surge the booking goes on
     * at once; otherwise the raw reply goes to the surge dialog.
     */
    public void checkSurgePrice(final String pickUpType) {
        String pickupTime = (!"".equals(pickUpType.trim())) ? pickUpType : null;
        Observable<String> calltoExecute = apiService.checkSurgePrice(getCabTypeId(), pickupTime);

        disposables.add((Disposable) calltoExecute.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String inputResponse) {
                        PagingResponse pagingResponse = new PagingResponse();

                        if (inputResponse == null || inputResponse.equals("")) {
                            pagingResponse.setError(true);

                        } else {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, inputResponse);
                            pagingResponse.setSuccess(isDataAvail);
                            if (!isDataAvail) {
                                // The raw body is kept for showSurgeConfirm, which reads its
                                // message and SurgePrice.
                                pagingResponse.setResponse(inputResponse);
                            }

                        }

                        return pagingResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {


                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {

                        if (!pagingResponse.isError()) {
                            appHelper.hideLoading();

                            if (pagingResponse.isSuccess()) {
                                if (!pickUpType.trim().equals("")) {
                                    requestRideSchedule();
                                } else {
                                    sendRequestToServer();
                                }
                            } else {
                                showSurgeConfirm(pagingResponse.getResponse(), pickUpType);
                            }


                        } else {
                            appHelper.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        appHelper.showError();
                    }
                }));

    }

    /**
     * Opens the date-time sheet, since canRequestRide allows it. A picked time is stored as
     * yyyy-MM-dd HH:mm:ss with the device time-zone id, the booking becomes Later, and the same
     * string goes to the surge check, so a pass leads to requestRideSchedule.
     */
    public void showBookingTimePicker() {
        if (!canRequestRide()) {
            return;
        }

        SelectBookingTimeBottomSheetFragment fragment = new SelectBookingTimeBottomSheetFragment(new SelectBookingTimeBottomSheetFragment.DateTimeSelectedListener() {
            @Override
            public void onDateTimeSelected(Calendar dateTime) {
                scheduledTime = AppUtils.formatDate(
                        "yyyy-MM-dd HH:mm:ss", dateTime.getTime());

                scheduledTimeZone = Calendar.getInstance().getTimeZone().getID();

                setBookingType("Later");

                String value = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", dateTime.getTime());

                checkSurgePrice(value);
            }
        });

        fragment.show(getSupportFragmentManager(), "SelectBookingTimeBottomSheetFragment");
    }

    /**
     * Asks for now or later; the labels say request when isUfx and deliver otherwise. The dialog
     * is kept in pickUpDialog so the click handlers and dismissPickUpDialog can close it.
     */
    public void showPickUpTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.design_pick_up_type_dialog, null);
        builder.setView(dialogView);
        LinearLayout pickUpLaterArea = (LinearLayout) dialogView.findViewById(R.id.pickUpLaterArea);
        LinearLayout pickUpNowArea = (LinearLayout) dialogView.findViewById(R.id.pickUpNowArea);

        ImageView pickUpLaterImgView = (ImageView) dialogView.findViewById(R.id.pickUpLaterImgView);
        ImageView pickUpNowImgView = (ImageView) dialogView.findViewById(R.id.pickUpNowImgView);

        MaterialRippleLayout cancelLayout = (MaterialRippleLayout) dialogView.findViewById(R.id.btn_type1);
        Button btn_id_cancel = (Button) cancelLayout.getChildView();

        btn_id_cancel.setText(appHelper.getLabel("Cancel", "LBL_CANCEL_TXT"));

        ((TextView) dialogView.findViewById(R.id.pickUpTypeHTxt)).setText(appHelper.getLabel("Select your PickUp type", "LBL_SELECT_PICKUP_TYPE_HEADER"));

        if (isUfx) {
            ((TextView) dialogView.findViewById(R.id.rideNowTxt)).setText(appHelper.getLabel("Request Now", "LBL_REQUEST_NOW"));
            ((TextView) dialogView.findViewById(R.id.rideLaterTxt)).setText(appHelper.getLabel("Request Later", "LBL_REQUEST_LATER"));
        } else {
            ((TextView) dialogView.findViewById(R.id.rideNowTxt)).setText(appHelper.getLabel("Deliver Now", "LBL_DELIVER_NOW"));
            ((TextView) dialogView.findViewById(R.id.rideLaterTxt)).setText(appHelper.getLabel("Deliver Later", "LBL_DELIVER_LATER"));
        }

        pickUpLaterImgView.setColorFilter(Color.parseColor("#FFFFFF"));
        pickUpNowImgView.setColorFilter(Color.parseColor("#FFFFFF"));

        pickUpLaterArea.setOnClickListener(v -> onPickUpLaterClicked(v));
        btn_id_cancel.setOnClickListener(v -> onPickUpCancelClicked(v));
        pickUpNowArea.setOnClickListener(v -> onPickUpNowClicked(v));

        CreateRoundedView createRoundedView1 = new CreateRoundedView(android.R.color.transparent, AppUtils.dpToPx(this, 40), AppUtils.dpToPx(this, 1), Color.parseColor("#FFFFFF"), dialogView.findViewById(R.id.pickUpLaterImgView), true);

        CreateRoundedView createRoundedView2 = new CreateRoundedView(android.R.color.transparent, AppUtils.dpToPx(this, 40), AppUtils.dpToPx(this, 1), Color.parseColor("#FFFFFF"), dialogView.findViewById(R.id.pickUpNowImgView), true);

        pickUpDialog = builder.create();
        if (appHelper.isRtlMode()) {
            appHelper.forceRtl(pickUpDialog);
        }
        pickUpDialog.show();
    }

    public void dismissPickUpDialog() {
        if (pickUpDialog != null) {
            pickUpDialog.cancel();
        }
    }

    /**
     * Restores the book button and its area, stops any countdown or cycle and, with resetAll, also
     * returns the screen to its starting state.
     */
    public void resetRideInfo(boolean resetAll) {
        if (this.rideInfoFragment != null) {
            this.rideInfoFragment.resetBookButton();
            rideInfoFragment.bookButtonArea.setVisibility(View.VISIBLE);
        }
        cancelTimersAndCycles();
        if (resetAll) {
            resetToHome();
        }
    }

    /**
     * The BookLimousine trip type disables go-now in the ride panel; any other type enables it.
     * Nothing happens without the panel.
     */
    public void updateTripType() {
        if (rideInfoFragment != null) {
            if (tripType.equals("BookLimousine")) {
                Logger.debug("TripType: %s", tripType);
                rideInfoFragment.setGoNowEnabled(false);
            } else {
                rideInfoFragment.setGoNowEnabled(true);
            }
        }
    }

    /**
     * Setting the source always reloads the cabs around it.
     */
    public void setSourceLocation(Location location) {
        sourceLocation = location;
        updateSourceInfo();
    }

    /**
     * Shows the surge message and the formatted SurgePrice from the check's raw reply. Accept goes
     * on with pickType; try later drops the attempt. The dialog can't be cancelled by back or an
     * outside touch.
     */
    public void showSurgeConfirm(String responseString, final String pickType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.surge_confirm_design, null);
        builder.setView(dialogView);

        ((TextView) dialogView.findViewById(R.id.headerMsgTxt)).setText(appHelper.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString)));
        ((TextView) dialogView.findViewById(R.id.surgePriceTxt)).setText(appHelper.formatAmount(GeneralFunctions.getJsonValue("SurgePrice", responseString)));
        ((TextView) dialogView.findViewById(R.id.payableTxt)).setText(appHelper.getLabel("", "LBL_PAYABLE_AMOUNT"));

        ((TextView) dialogView.findViewById(R.id.tryLaterTxt)).setText(appHelper.getLabel("", "LBL_TRY_LATER"));

        MaterialRippleLayout btn_type_surge = (MaterialRippleLayout) dialogView.findViewById(R.id.btn_type2);
        Button btn_id_surge = (Button) btn_type_surge.getChildView();
        btn_id_surge.setText(appHelper.getLabel("", "LBL_ACCEPT_SURGE"));
        btn_id_surge.setId(AppUtils.newViewId());
        btn_id_surge.setOnClickListener(v -> onSurgeAccepted(pickType, v));

        dialogView.findViewById(R.id.tryLaterTxt).setOnClickListener(v -> onSurgeCancelled(v));

        surgeDialog = builder.create();
        surgeDialog.setCancelable(false);
        surgeDialog.setCanceledOnTouchOutside(false);
        if (appHelper.isRtlMode()) {
            appHelper.forceRtl(surgeDialog);
        }
        surgeDialog.show();
    }

    /**
     * The delivery area shows only when the profile's APP_TYPE is Ride-Delivery and visible is
     * false; every other combination hides it.
     */
    public void setDeliveryAreaVisible(boolean visible) {
        if (GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("Ride-Delivery") && !visible) {
            findViewById(R.id.deliveryArea).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.deliveryArea).setVisibility(View.GONE);
        }
    }

    /**
     * With defer set a Map tab stays selected; otherwise type becomes the tab. The content area is
     * made visible only when the tab is set.
     */
    public void showContentTab(String type, boolean defer) {
        if (!defer || !contentTab.equalsIgnoreCase("Map")) {
            contentTab = type;
            mainContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFcmMessage(String message) {
        // Messages arriving while the activity is finishing or destroyed are dropped; the trip id
        // is noted before the handler is posted to the UI thread.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        tripIdFromMsg = GeneralFunctions.getJsonValue("iTripId", message);

        runOnUiThread(() -> handleBasicTripMessage(message));
    }

    /**
     * Nothing happens until a pickup address is set. isUfx or the APP_TYPE compared here first ask
     * for now or later; every other case books now after the surge check.
     */
    public void requestRideIfReady() {
        if (!sourceAddress.equals("")) {
            if (isUfx) {
                showPickUpTypeDialog();
            } else {
                if (GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson).equalsIgnoreCase("UberX")) {
                    showPickUpTypeDialog();
                } else {
                    setBookingType("Now");
                    checkSurgePrice("");
                }
            }
        }
    }

    public void showCabSelection() {
        if (this.cabSelection != null) {
            this.cabSelection.loadCabs(true);
        }
    }

    /**
     * Handles trip lifecycle messages by their Message field. An accept sets isTripActive, and
     * every later trip message except the busy and nearby notices is dropped while that flag is
     * false.
     */
    @Override
    public void onGcmMessage(String message) {
        String messageType = GeneralFunctions.getJsonValue("Message", message);
        tripIdFromMsg = GeneralFunctions.getJsonValue("iTripId", message);

        AtomicReference<String> tripStatus = new AtomicReference<>();

        switch (messageType) {
            case "CabRequestAccepted":
                // Request-to-accept time is logged in whole seconds, the same way as a cancel.
                if (requestStartTime > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", serviceType);
                    bundle.putString("time", String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000));
                    App.getInstance().getAnalytics().logEvent("passenger_request_succeeded", bundle);
                }

                if (AppStatus.isNewSignup && AppStatus.pendingSucceededEvent && AppStatus.signupTime != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", serviceType);
                    bundle.putString("time", String.valueOf((System.currentTimeMillis() - AppStatus.signupTime) / 1000));
                    App.getInstance().getAnalytics().logEvent("passenger_new_request_succeeded_signup", bundle);
                    AppStatus.pendingSucceededEvent = false;
                }

                // An open drivers-busy dialog closes, because a driver has now taken the request.
                if (rideInfoFragment != null) {
                    if (rideInfoFragment.driversBusyDialog != null && rideInfoFragment.driversBusyDialog.isShowing()) {
                        rideInfoFragment.driversBusyDialog.dismiss();
                    }
                }
                isTripActive = true;
                driverId = GeneralFunctions.getJsonValue("iDriverId", message);
                tripId = GeneralFunctions.getJsonValue("iTripId", message);

                // A non-blank iCabBookingId or placeArray in the message reloads home instead of
                // opening the trip view; otherwise only rides open the trip view here.
                if ((appHelper.hasJsonKey("iCabBookingId", message) && !GeneralFunctions.getJsonValue("iCabBookingId", message).trim().equals(""))
                        || (appHelper.hasJsonKey("placeArray", message) && !GeneralFunctions.getJsonValue("placeArray", message).trim().equals(""))) {
                    appHelper.reloadHome();
                } else {
                    if (getCurrentRideType().equalsIgnoreCase("Ride")) {
                        setupTripDetails(false);
                        resetRideInfo(false);
                        setDeliveryAreaVisible(true);
                    }
                }
                tripStatus.set("Assigned");
                // The searching ripple stops and all map gestures come back once a driver is
                // assigned.
                if (rippleBackground != null) {
                    rippleBackground.setVisibility(View.GONE);
                    rippleBackground.stopRippleAnimation();
                }
                if (getMap() != null) {
                    getMap().getUiSettings().setAllGesturesEnabled(true);
                }
                break;
            case "TripStarted":
                if (!isTripActive) {
                    return;
                }
                tripStatus.set("TripStarted");
                if (driverTimerFragment != null) {
                    AppUtils.showAppNotification(this, appHelper.getLabel("", "LBL_START_TRIP_DIALOG_TXT"));
                    driverTimerFragment.setTripStarted(true);
                    if (driverDetailFragment != null) {
                        driverDetailFragment.setDeliveryConfirmCode(GeneralFunctions.getJsonValue("VerificationCode", message));
                    }
                }
                break;
            case "TripEnd":
                if (!isTripActive) {
                    return;
                }
                tripStatus.set("TripEnd");
                if (driverTimerFragment != null) {
                    rideType = GeneralFunctions.getJsonValue("eType", GeneralFunctions.getJsonValue("TripDetails", userProfileJson));
                    // The push token is fetched first so the detail call in requestTripWithToken
                    // can send it; that call then shows the end alert.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> requestTripWithToken(message, task)).addOnFailureListener(e -> {
                        e.printStackTrace();
                    });

                    if (driverTimerFragment != null) {
                        driverTimerFragment.setTripFinished(true);
                    }

                }
                break;
            case "TripCancelledByDriver": {
                if (!isTripActive) {
                    return;
                }

                tripStatus.set("TripCanelled");
                if (driverTimerFragment != null) {
                    String reason = GeneralFunctions.getJsonValue("Reason", message);
                    // Cancelled after the trip started: the alert shows only when the message's
                    // trip is the one restored at creation or the current type is Ride. A cancel
                    // before the start always alerts.
                    if (GeneralFunctions.getJsonValue("isTripStarted", message).equals("true")) {
                        AppUtils.showAppNotification(this, appHelper.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason);

                        if (currentTripId.equalsIgnoreCase(tripIdFromMsg)
                                || getCurrentRideType().equalsIgnoreCase("Ride")) {
                            showCancelableAlert(
                                    appHelper.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason, null, "OK");
                        }
                    } else {

                        AppUtils.showAppNotification(this, appHelper.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason);

                        showCancelableAlert(
                                appHelper.getLabel("", "LBL_PREFIX_TRIP_CANCEL_DRIVER") + " " + reason, null, "OK");
                    }

                    if (driverTimerFragment != null) {
                        driverTimerFragment.setTripFinished(true);
                    }

                }
                break;
            }
            case "CabRequestedDriversBusy":
                if (rideInfoFragment != null) {
                    rideInfoFragment.showDriversBusy();
                }
                break;
            case "TripSuccess":
            case "TripFail": {
                if (!isTripActive) {
                    return;
                }

                tripStatus.set(messageType);

                String sMessage = GeneralFunctions.getJsonValue("sMessage", message);
                boolean hasSupport = false, isSuccess;
                // A fail adds ". " plus the reason prefix and the reason to the message;
                // RemainingInfo equal to 0 makes the result dialog restart the app when it closes.
                if ("TripFail".equals(messageType)) {
                    String type = GeneralFunctions.getJsonValue("Reason", message);
                    if (!TextUtils.isEmpty(type)) {
                        sMessage += ". Lý do: " + type;
                    }
                    hasSupport = "0".equals(GeneralFunctions.getJsonValue("RemainingInfo", message));
                    isSuccess = false;
                } else {
                    isSuccess = true;
                }
                AppUtils.showAppNotification(this, sMessage);
                showTripResultDialog(sMessage, isSuccess, hasSupport);
                break;
            }
            case "DriverPickUpLocationNearBy": {
                // Shown even without an active trip, using the message's Content as title and Text
                // as body.
                String title = GeneralFunctions.getJsonValue("Content", message);
                String detail = GeneralFunctions.getJsonValue("Text", message);
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(detail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_ok, (dialog, which) -> dismissDialog(dialog, which))
                        .show();
                break;
            }
            case "DestinationAdded":
                if (!isTripActive) {
                    return;
                }
                AppUtils.showAppNotification(this, appHelper.getLabel("Destination is added by driver.", "LBL_DEST_ADD_BY_DRIVER"));

                showActionAlert(appHelper.getLabel("Destination is added by driver.", "LBL_DEST_ADD_BY_DRIVER"), appHelper.getLabel("", "LBL_BTN_OK_TXT"), false);

                // The driver's destination replaces the stored one and the timer fragment redraws
                // it.
                setDestination(GeneralFunctions.getJsonValue("DLatitude", message),
                        GeneralFunctions.getJsonValue("DLongitude", message),
                        GeneralFunctions.getJsonValue("DAddress", message), true);

                if (driverTimerFragment != null) {
                    driverTimerFragment.refreshDestination();

                }

                break;
            default:
                break;
        }
    }

    /**
     * Each receiver listens for one action constant and is registered as not exported; onDestroy
     * unregisters both.
     */
    public void registerReceivers() {
        IntentFilter gcmFilter = new IntentFilter();
        gcmFilter.addAction(AppConstants.GCM_ACTION);
        ContextCompat.registerReceiver(this, gcmReceiver, gcmFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter fcmFilter = new IntentFilter();
        fcmFilter.addAction(AppConstants.FCM_ACTION);
        ContextCompat.registerReceiver(this, fcmReceiver, fcmFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onRealtimeMessage(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        tripIdFromMsg = GeneralFunctions.getJsonValue("iTripId", message);

        // Unlike onFcmMessage, this path also handles DriverArrived and passes any other
        // type on to onGcmMessage.
        runOnUiThread(() -> handleTripEvent(message));
    }

    /**
     * Keeps the delivery details so sendRequestToDrivers can send the package and receiver fields,
     * then requests now.
     */
    public void onDeliveryResult(Intent intent) {
        this.deliveryIntent = intent;
        sendRequestToServer();
    }

    /**
     * Stops the All countdown and resets both cyclers, then drops each one so the next request
     * builds a new one with the current ids.
     */
    public void cancelTimersAndCycles() {
        if (requestCountdown != null) {
            requestCountdown.cancel();
            requestCountdown = null;
        }
        if (driverCycler != null) {
            driverCycler.resetCycle();
            driverCycler = null;
        }
        if (driverPairCycler != null) {
            driverPairCycler.resetCycle();
            driverPairCycler = null;
        }
    }

    public void sendRequestToServer() {
        Long systemTimeInSec = System.currentTimeMillis() / 1000;
        // String concatenation: member id "57" and 1700 seconds give "571700".
        requestTimestamp = appHelper.getMemberId() + systemTimeInSec;

        // The loader is marked as having a request out.
        setCabLoading(true);

        String destDriverIds = "";
        // A pending one-shot id list wins over the nearby drivers and is used only once.
        if (!pendingDriverIds.equals("")) {
            destDriverIds = pendingDriverIds;
            pendingDriverIds = "";
        } else {
            destDriverIds = getDriverIdsString();
        }
        driverIdsSent = destDriverIds;

        // The request data sent is always an empty JSON object, "{}".
        JSONObject anyJsonObj = new JSONObject();

        // The ride panel shows the finding-drivers state and keeps the ids and data so the same
        // request can be sent again through sendRequestByMethod.
        if (rideInfoFragment != null) {
            rideInfoFragment.showFindingDrivers();
            rideInfoFragment.setRetryArgs(destDriverIds, anyJsonObj.toString());
        }

        // Clearing the request id and index makes the first successful call below start a new
        // server request.
        resetDriverRequest();

        switch (driverRequestMethod) {
            case "All":
                startRequestCountdown(destDriverIds, anyJsonObj.toString());
                break;
            case "Distance":
            case "Time":
                startDriverCycle(destDriverIds, anyJsonObj.toString());
                break;
            case "DistanceType2":
                startDriverPairCycle(destDriverIds, anyJsonObj.toString());
                break;
            default:
                startRequestCountdown(destDriverIds, anyJsonObj.toString());
                break;
        }
    }

    public CompositeDisposable getDisposables() {
        return requestDisposables;
    }

    /**
     * Joins nearby driver ids with commas in list order, or ordered by MapValueComparator on
     * DIST_TO_PICKUP for the Distance method; ids 7, 3 and 9 give "7,3,9". Returns an empty string
     * before any drivers load.
     */
    public String getDriverIdsString() {
        if (nearbyDrivers == null) {
            return "";
        }
        // Sorting a copy leaves nearbyDrivers in the loader's order.
        ArrayList<HashMap<String, String>> drivers = new ArrayList<>(nearbyDrivers);
        if (driverRequestMethod.equals("Distance")) {
            Collections.sort(drivers, new MapValueComparator("DIST_TO_PICKUP"));
        }
        String result = "";
        for (int i = 0; i < drivers.size(); i++) {
            HashMap<String, String> nearByDriverKeys = drivers.get(i);
            String driverId = nearByDriverKeys.get("driver_id");
            if (result.equals("")) {
                result = driverId;
            } else {
                result += "," + driverId;
            }
        }
        return result;
    }

    /**
     * Starts a request from given ids and data, such as the retry arguments kept by the ride
     * panel, with the same strategy switch as sendRequestToServer but without rebuilding the id
     * list or the timestamp.
     */
    public void sendRequestByMethod(String destDriverIds, String requestData) {
        resetDriverRequest();
        if (this.rideInfoFragment != null) {
            this.rideInfoFragment.showFindingDrivers();
            this.rideInfoFragment.setRetryArgs(destDriverIds, requestData);
        }

        switch (driverRequestMethod) {
            case "All": {
                startRequestCountdown(destDriverIds, requestData);
                break;
            }

            case "Distance":
            case "Time": {
                startDriverCycle(destDriverIds, requestData);
                break;
            }

            case "DistanceType2": {
                startDriverPairCycle(destDriverIds, requestData);
                break;
            }

            default: {
                startRequestCountdown(destDriverIds, requestData);
                break;
            }
        }
    }

    public String getBookingType() {
        return this.bookingType;
    }

    /**
     * Books a scheduled delivery like sendScheduledRide, but with type Deliver, the package and
     * receiver extras from the details result i, and the promo code only when the ride panel
     * exists.
     */
    public void scheduleDeliveryRide(Intent i) {
        AppPreferences preferenceHelper = AppPreferences.INSTANCE;
        String tripTypePref = preferenceHelper.getString(this, "key_trip_type", "Km");
        String deviceKey = preferenceHelper.getDeviceKey(this);
        String selectedCarType;
        if (getIntent().hasExtra("cartype")) {
            selectedCarType = getIntent().getStringExtra("cartype");
        } else {
            selectedCarType = "";
        }
        String vTripType = !TextUtils.isEmpty(selectedCarType) && "gotruck".equals(selectedCarType) ? "truck" : tripTypePref;

        disposables.add((Disposable) apiService.scheduleARide(appHelper.getMemberId(), sourceAddress,
                String.valueOf(getSourceLocation().getLatitude()), String.valueOf(getSourceLocation().getLongitude()),
                deviceKey, vTripType, getDestAddress(),
                getDestLatitude(), getDestLongitude(), scheduledTime, getCabTypeId(), scheduledTimeZone,
                "" + isCashPayment, "", "",
                stateName, countryName, new HashMap<>(), null, null, null, null, "Deliver", rideInfoFragment != null ? rideInfoFragment.getPromoCode() : "",
                null, getNoteToDriver(), "", i.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_TYPE),
                i.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_NAME),
                i.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_PHONE),
                i.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PICKUP_INSTRUCTION),
                i.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_DELIVERY_INSTRUCTION),
                i.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_DETAILS))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String inputResponse) {
                        PagingResponse pagingResponse = new PagingResponse();
                        // Success isn't decoded here: any non-empty reply shows its message unless
                        // the action is pinsource.
                        if (inputResponse != null && !inputResponse.equals("")) {
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, inputResponse));
                            pagingResponse.setAction(GeneralFunctions.getJsonValue(AppConstants.ACTION_KEY, inputResponse));
                        } else {
                            pagingResponse.setError(true);
                        }
                        return pagingResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        showLoading(false, null);

                        if (!pagingResponse.isError()) {
                            if ("DO_EMAIL_PHONE_VERIFY".equals(pagingResponse.getMessage()) || "DO_PHONE_VERIFY".equals(pagingResponse.getMessage()) || "DO_EMAIL_VERIFY".equals(pagingResponse.getMessage())) {

                                Bundle bn = new Bundle();
                                bn.putString("msg", pagingResponse.getMessage());
                                bn.putString("UserProfileJson", userProfileJson);
                                showVerifyAlert(appHelper.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);

                            }

                            if ("pinsource".equals(pagingResponse.getAction())) {
                                setDestination("", "", "", false);
                                resetToHome();
                                showBookingSuccess(appHelper.getLabel("", pagingResponse.getMessage()));
                            } else {
                                appHelper.showGeneralMessage("", appHelper.getLabel("", pagingResponse.getMessage()));
                            }

                        } else {
                            appHelper.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLoading(false, null);
                        appHelper.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * The ride panel's service type wins, then a non-blank rideType, then appType from the
     * profile.
     */
    public String getCurrentRideType() {
        if (rideInfoFragment != null) {
            return rideInfoFragment.getServiceType();
        }
        if (!rideType.trim().equals("")) {
            return rideType;
        }
        return appType;
    }

    /**
     * An existing cycler restarts from its first driver with the id list it was built with; the
     * new ids are used only by a new cycler.
     */
    public void startDriverCycle(String destDriverIds, String payloadJson) {
        if (driverCycler == null) {
            driverCycler = new DriverRequestCycler(destDriverIds, payloadJson);
        } else {
            driverCycler.restart();
        }
    }

    public List<DeliveryInfoDetail> getDeliveryInfoList() {
        return deliveryInfoList;
    }

    /**
     * start2 clears pending steps and retryCount, but intervalCount carries on from its current
     * value.
     */
    public void startDriverPairCycle(String destDriverIds, String payloadJson) {
        if (driverPairCycler == null) {
            driverPairCycler = new DriverPairRequestCycler(destDriverIds, payloadJson);
        } else {
            driverPairCycler.start2();
        }
    }

    public DeliveryInfoDetail getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * The All method: one call asks every id, then the countdown runs. When it ends the panel
     * shows the no-drivers dialog, unless an accept or a reset cancelled it first.
     */
    public void startRequestCountdown(String driverIds, String payloadJson) {
        sendRequestToDrivers(driverIds, payloadJson);

        if (this.requestCountdown != null) {
            this.requestCountdown.cancel();
            this.requestCountdown = null;
        }

        int defRetry = 300;
        // The timeout is the CAB_REQUESTING_TIMEOUT_IN_SECONDS label with 300 as its default, and
        // it is converted to milliseconds below: a label of 120 gives a 120,000 ms countdown.
        int requestTimeout = appHelper.parseInt(defRetry, appHelper.getLabel(String.valueOf(defRetry), "CAB_REQUESTING_TIMEOUT_IN_SECONDS"));

        this.requestCountdown = new CountDownTimer((long) (requestTimeout * 1000), (long) 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onRequestProgress(true);
            }
        };
        this.requestCountdown.start();
    }

    public String getDestLatitude() {
        return destLatitude;
    }

    public void sendRequestToDrivers(String driverIds, String requestData) {
        String requestDriverIds;
        // On a retry only the driver at the current index is asked again
        if (!TextUtils.isEmpty(driverRequestId) && driverRequestIndex > 0 && !driverRequestMethod.equals("DistanceType2")) {
            // With driverRequestIndex 1 and ids "7,3,9", only "3" is asked; an index past the end
            // keeps the whole list, and a single id from a cycler stays as it is.
            requestDriverIds = driverIds;
            String[] ids = driverIds.split(",");
            if (ids.length > 0) {
                if (driverRequestIndex < ids.length) {
                    requestDriverIds = ids[driverRequestIndex];
                }
            }
        } else {
            requestDriverIds = driverIds;
        }

        // The request analytics event depends on cartype: bike, car, a pre-order when the reserver
        // extra is set, taxi, or truck; other types log nothing.
        if (!TextUtils.isEmpty(cartype)) {
            boolean isReserved = getIntent().getExtras().getBoolean("reserver", false);
            String eventName;
            if ("gobike".equals(cartype)) {
                eventName = "passenger_request_bike_requested";
            } else if ("gocar".equals(cartype)) {
                if (isReserved) {
                    eventName = "passenger_request_pre_order_requested";
                } else {
                    eventName = "passenger_request_car_requested";
                }
            } else if ("gotaxi".equals(cartype)) {
                eventName = "passenger_request_taxi_requested";
            } else if ("gotruck".equals(cartype)) {
                eventName = "passenger_request_truck_requested";
            } else {
                eventName = "";
            }
            if (!TextUtils.isEmpty(eventName)) {
                Bundle bundle = new Bundle();
                App.getInstance().getAnalytics().logEvent(eventName, bundle);
            }
        }

        requestStartTime = System.currentTimeMillis();
        // The signup request event is logged at most once, because pendingRequestedEvent is
        // cleared after it.
        if (AppStatus.isNewSignup && AppStatus.pendingRequestedEvent && AppStatus.signupTime != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("type", serviceType);
            bundle.putString("time", String.valueOf((System.currentTimeMillis() - AppStatus.signupTime) / 1000));
            App.getInstance().getAnalytics().logEvent("passenger_new_request_requested_signup", bundle);
            AppStatus.pendingRequestedEvent = false;
        }

        AppPreferences preferenceHelper = AppPreferences.INSTANCE;
        String tripTypePref = preferenceHelper.getString(this, "key_trip_type", "Km");
        String deviceKey = preferenceHelper.getDeviceKey(this);
        RideInfoFragment fragment = rideInfoFragment;
        // The note and delivery fields fall back when no ride panel or delivery intent exists, so
        // a plain ride sends empty delivery fields.
        String fragmentNote = fragment != null ? fragment.driverNote : "";
        String sourceLat = getSourceLocation() != null ? String.valueOf(getSourceLocation().getLatitude()) : "";
        String sourceLng = getSourceLocation() != null ? String.valueOf(getSourceLocation().getLongitude()) : "";
        String receiverName = deliveryIntent != null ? deliveryIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_NAME) : "";
        String receiverPhone = deliveryIntent != null ? deliveryIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_RECEIVER_PHONE) : "";
        String packageType = deliveryIntent != null ? deliveryIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_TYPE) : "";
        String packageDetails = deliveryIntent != null ? deliveryIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PACKAGE_DETAILS) : "";
        String pickUpInstruction = deliveryIntent != null ? deliveryIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_PICKUP_INSTRUCTION) : "";
        String deliveryInstruction = deliveryIntent != null ? deliveryIntent.getStringExtra(EnterDeliveryDetailsActivity.EXTRA_DELIVERY_INSTRUCTION) : "";
        String label = rideInfoFragment != null ? rideInfoFragment.getPromoCode() : cabLabel;
        RideInfoFragment currentFragment = rideInfoFragment;

        // driverRequestMethod and driverRequestId go with every call, so each step after the first
        // successful one carries that call's msgCode.
        disposables.add(apiService.sendRequestToDrivers(appHelper.getMemberId(), tripTypePref, deviceKey, "" + isCashPayment,
                fragmentNote, getSourceAddress(), cabTypeName, requestDriverIds, cabTypeId,
                getDestLatitude(), getDestLongitude(), getDestAddress(), sourceLat, sourceLng, getNoteToDriver(),
                stateName, countryName, requestTimestamp, driverIdsSent, getCurrentRideType(),
                packageType, receiverName, receiverPhone, pickUpInstruction, deliveryInstruction, packageDetails,
                label, "", "", driverRequestMethod, driverRequestId,
                currentFragment != null ? currentFragment.duration : "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation()).map(new Function<String, SendRequestToDriversResponse>() {
                    @Override
                    public SendRequestToDriversResponse apply(String inputResponse) {
                        SendRequestToDriversResponse response = new SendRequestToDriversResponse();
                        if (inputResponse != null && !inputResponse.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, inputResponse);
                            response.setSuccess(isDataAvail);
                            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, inputResponse));
                            if (isDataAvail) {
                                response.setMsgCode(GeneralFunctions.getJsonValue("msgCode", inputResponse));
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ApiSubscriber<SendRequestToDriversResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(SendRequestToDriversResponse response) {
                        if (!response.isError()) {
                            appHelper.hideLoading();
                            if (!response.isSuccess()) {
                                Bundle bn = new Bundle();
                                bn.putString("msg", response.getMessage());
                                bn.putString("UserProfileJson", userProfileJson);
                                // SESSION_OUT is checked on its own, so the chain below still runs
                                // for that message as well.
                                if (!TextUtils.isEmpty(response.getMessage()) && response.getMessage().contains("SESSION_OUT")) {
                                    resetRideInfo(false);
                                    appHelper.handleSessionExpired();
                                }
                                // A pickup or drop location the server refuses keeps the screen
                                // and shows the refusal label.
                                if ("LBL_PICK_DROP_LOCATION_NOT_ALLOW".equals(response.getMessage())
                                        || "LBL_DROP_LOCATION_NOT_ALLOW".equals(response.getMessage())
                                        || "LBL_PICKUP_LOCATION_NOT_ALLOW".equals(response.getMessage())) {
                                    resetRideInfo(false);
                                    showActionAlert(appHelper.getLabel("", response.getMessage()), appHelper.getLabel("", "LBL_BTN_OK_TXT"), false);
                                } else if (AppConstants.SESSION_EXPIRED_MESSAGE.equals(response.getMessage())
                                        || AppConstants.ACCOUNT_BLOCKED_MESSAGE.equals(response.getMessage())) {
                                    cancelTimersAndCycles();
                                    appHelper.restartApp();
                                } else if ("DO_EMAIL_PHONE_VERIFY".equals(response.getMessage())
                                        || "DO_PHONE_VERIFY".equals(response.getMessage())
                                        || "DO_EMAIL_VERIFY".equals(response.getMessage())) {
                                    resetRideInfo(true);
                                    showVerifyAlert(appHelper.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);
                                } else {
                                    resetRideInfo(false);
                                    String message = response.getMessage();
                                    // A message that resolves to a label shows the label; an empty
                                    // message shows the generic request-failed text; the alert
                                    // then restarts the app.
                                    if (!TextUtils.isEmpty(message)) {
                                        String label = appHelper.getLabel("", message);
                                        if (!message.equalsIgnoreCase(label)) {
                                            message = label;
                                        }
                                    } else {
                                        message = appHelper.getLabel(getString(R.string.message_general_error), "LBL_REQUEST_FAILED_PROCESS");
                                    }
                                    showActionAlert(message, appHelper.getLabel("", "LBL_BTN_OK_TXT"), true);
                                }
                            } else {
                                // The first success stores the server's msgCode as the request id;
                                // each success raises the index the next retry uses.
                                if (TextUtils.isEmpty(driverRequestId)) {
                                    driverRequestId = response.getMsgCode();
                                }
                                driverRequestIndex++;
                            }
                        } else {
                            resetRideInfo(true);
                            showActionAlert(appHelper.getLabel("", "LBL_REQUEST_FAILED_PROCESS"),
                                    appHelper.getLabel("", "LBL_BTN_OK_TXT"), false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        resetRideInfo(true);
                        showActionAlert(appHelper.getLabel("", "LBL_REQUEST_FAILED_PROCESS"), appHelper.getLabel("", "LBL_BTN_OK_TXT"),
                                false);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
        // Loading is hidden as soon as the call is queued, not when it returns.
        appHelper.hideLoading();
    }

    public String getDestLongitude() {
        return destLongitude;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getDestAddress() {
        return destAddress;
    }

    /**
     * Stores the loader's driver list; for the APP_TYPE compared here the list tab is shown unless
     * the map tab is active.
     */
    public void setNearbyDrivers(ArrayList<HashMap<String, String>> arrDriver) {
        nearbyDrivers = arrDriver;
        if (appType.equalsIgnoreCase("UberX")) {
            showContentTab("List", true);
        }
    }

    public boolean hasDestination() {
        return hasDestination;
    }

    public String getNoteToDriver() {
        return noteToDriver;
    }

    /**
     * Returns to the start of booking: the booking type is cleared, the panels swap back and slide
     * in, the location button recentres the camera, and the cab loader is told no request is out
     * and resumed.
     */
    public void resetToHome() {
        try {
            super.onPostResume();
        } catch (Exception e) {
            Logger.logException(e);
        }

        bookingType = "";
        dragView.setVisibility(View.GONE);
        dragView1.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        onRideStateChanged(false);
        // performClick runs onClick for the location button, which recentres the camera on the
        // current location.
        userLocBtnImgView.performClick();

        if (appType.equalsIgnoreCase("Ride")) {
            setDeliveryAreaVisible(false);
        }

        ViewAnimation animDown, animUpDrawer;
        animDown = new ViewAnimation(dragView, this, R.anim.design_bottom_sheet_slide_in, 600, true);
        animUpDrawer = new ViewAnimation(dragView1, this, R.anim.design_bottom_sheet_slide_in, 600, true);

        animDown.start();
        animUpDrawer.start();

        if (cabSelection != null) {
            cabSelection.setRequestSent(false);
            cabSelection.resume();
        }
    }

    public DriverTimerMapFragment getDriverTimerFragment() {
        return driverTimerFragment;
    }

    /**
     * A destination is required before delivery details; request 132 returns them to
     * onActivityResult, and isDeliverNow is "true" or "false" from the booking type.
     */
    public void openDeliveryDetails() {
        if (!hasDestination()) {
            appHelper.showGeneralMessage("", appHelper.getLabel("Please add your destination location to deliver your package.", "LBL_ADD_DEST_MSG_DELIVER_ITEM"));
        } else {
            Bundle bn = new Bundle();
            bn.putString("UserProfileJson", userProfileJson);
            bn.putString("isDeliverNow", (getBookingType().equals("Now")) + "");
            new ActivityLauncher(this).startActForResult(EnterDeliveryDetailsActivity.class, bn, 132);
        }
    }

    public DriverDetailFragment getDriverDetailFragment() {
        return driverDetailFragment;
    }

    /**
     * status becomes hasDestination independently of the strings, so callers clear with empty
     * strings and false.
     */
    public void setDestination(String destLatitude, String destLongitude, String destAddress, boolean status) {
        hasDestination = status;
        this.destLatitude = destLatitude;
        this.destLongitude = destLongitude;
        this.destAddress = destAddress;
    }

    @Override
    public void dismissVehicleTypesDialog() {

        Dialog dialog = vehicleTypesDialog.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * One channel per nearby driver: id 42 gives "ONLINE_DRIVER_LOC_42"; no drivers gives an empty
     * list.
     */
    public ArrayList<String> getOnlineDriverChannels() {
        ArrayList<String> channels = new ArrayList<>();
        if (nearbyDrivers != null) {
            for (int i = 0; i < nearbyDrivers.size(); i++) {
                channels.add("ONLINE_DRIVER_LOC_" + nearbyDrivers.get(i).get("driver_id"));
            }
        }
        return channels;
    }

    public void setNoteToDriver(String result) {
        noteToDriver = result;
    }

    /**
     * Same channel names as getOnlineDriverChannels, built from the given list; a null list gives
     * an empty one.
     */
    public ArrayList<String> buildDriverChannels(ArrayList<HashMap<String, String>> driverList) {
        ArrayList<String> driverIds = new ArrayList<>();
        if (driverList != null) {
            for (int i = 0; i < driverList.size(); i++) {
                HashMap<String, String> nearByDriverKeys = driverList.get(i);
                String driverId = nearByDriverKeys.get("driver_id");
                driverIds.add("ONLINE_DRIVER_LOC_" + driverId);
            }
        }
        return driverIds;
    }

    public void setSelectedImageView(SelectableRoundedImageView selectedImageView) {
        this.selectedImageView = selectedImageView;
    }

    /**
     * Driver marker titles are "DriverId" followed by the id, so "DriverId42" matches "42".
     * Precondition: the cab loader exists. With shouldRemove the marker leaves the loader's list
     * but stays on the map; null means no match.
     */
    public Marker findDriverMarker(String driverId, boolean shouldRemove) {
        ArrayList<Marker> driverMarkers = cabSelection.getDriverMarkers();
        for (int i = 0; i < driverMarkers.size(); i++) {
            Marker driverMarker = driverMarkers.get(i);
            String markerTitle = driverMarker.getTitle()
                    .replace("DriverId", "");
            if (markerTitle.equals(driverId)) {
                if (shouldRemove) {
                    cabSelection.getDriverMarkers().remove(i);
                }
                return driverMarker;
            }
        }

        return null;
    }

    public void loadDriverRequestMethod() {
        String method = GeneralFunctions.getJsonValue("DRIVER_REQUEST_METHOD", userProfileJson);
        // An empty DRIVER_REQUEST_METHOD falls back to All.
        driverRequestMethod = method.equals("") ? "All" : method;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    public void setupTabLabels() {
        // The header title comes from LabelStrings; the tab names from the LBL_RIDE, LBL_DELIVER
        // and LBL_OTHER labels.
        headerTitle = LabelStrings.getInstance().headerTitle;
        tvRide.setText(appHelper.getLabel("Ride", "LBL_RIDE"));
        tvDeliver.setText(appHelper.getLabel("Deliver", "LBL_DELIVER"));
        tvOther.setText(appHelper.getLabel("Other", "LBL_OTHER"));
    }

    public Location getSourceLocation() {
        return sourceLocation;
    }

    /**
     * true marks a request as out on the loader; resetToHome clears it again.
     */
    public void setCabLoading(boolean isLoading) {
        if (this.cabSelection != null) {
            this.cabSelection.setRequestSent(isLoading);
        }
    }

    /**
     * Request 131; isFromCardPayment is set now and again on a good result, and onResume clears
     * it.
     */
    public void openCardPayment(boolean fromCabSelection) {
        isFromCardPayment = true;
        Bundle bn = new Bundle();
        bn.putString("UserProfileJson", userProfileJson);
        bn.putBoolean("fromcabselection", fromCabSelection);
        new ActivityLauncher(this).startActForResult(CardPaymentActivity.class, bn, 131);
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getCabTypeId() {
        return cabTypeId;
    }

    /**
     * true shows the no-drivers dialog when a countdown or cycle ends; false shows the
     * finding-drivers state before each step. Ignored without the ride panel.
     */
    public void onRequestProgress(boolean hasData) {
        if (rideInfoFragment != null) {
            if (hasData) {
                rideInfoFragment.showNoDriversDialog(true);
            } else {
                rideInfoFragment.showFindingDrivers();
            }
        }
    }

    public void requestRideSchedule() {
        // A scheduled ride needs a source location and either a destination or a destination mode
        // other than required.
        if (getSourceLocation() != null && (hasDestination() || !appHelper.retrieveValue(AppConstants.DESTINATION_MODE_KEY).equalsIgnoreCase(AppConstants.DESTINATION_MODE_REQUIRED))) {
            Log.i("CabSelectionFragment", "setRideSchedule: ");
            sendScheduledRide();
        } else {
            Log.i("CabSelectionFragment", "setRideSchedule: pinsource");
            appHelper.showGeneralMessage("", appHelper.getLabel("", "LBL_ADD_DEST_MSG_BOOK_RIDE"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 127, 135 and 131 reload the stored profile after another screen may have changed
        // it; 135 reloads for any result, the others only on RESULT_OK with data.
        if (requestCode == 127 && resultCode == RESULT_OK && intent != null) {
            userProfileJson = appHelper.retrieveValue("User_Profile");
        } else if (requestCode == 135 && resultCode == RESULT_OK && intent != null) {
            userProfileJson = appHelper.retrieveValue("User_Profile");
        } else if (requestCode == 135) {
            userProfileJson = appHelper.retrieveValue("User_Profile");
        } else if (requestCode == 131 && resultCode == RESULT_OK && intent != null) {
            isFromCardPayment = true;
            userProfileJson = appHelper.retrieveValue("User_Profile");
        } else if (requestCode == 132 && resultCode == RESULT_OK && intent != null) {
            if (!getBookingType().equals("Later")) {
                onDeliveryResult(intent);
            } else {
                scheduleDeliveryRide(intent);
            }
        } else if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    if (intent.hasExtra("stateName") && !TextUtils.isEmpty(intent.getStringExtra("stateName")) && intent.hasExtra("countryName") &&
                            !TextUtils.isEmpty(intent.getStringExtra("countryName"))) {
                        stateName = intent.getStringExtra("stateName");
                        countryName = intent.getStringExtra("countryName");
                    }

                    if (sourceLocation != null) {
                        // Precondition: the sourcelat, sourcelng and souceaddress extras are
                        // present; blank values keep the current ones.
                        if (!intent.getStringExtra("sourcelat").trim().isEmpty()) {
                            sourceLocation.setLatitude(Double.parseDouble(intent.getStringExtra("sourcelat")));
                        }

                        if (!intent.getStringExtra("sourcelng").trim().isEmpty()) {
                            sourceLocation.setLongitude(Double.parseDouble(intent.getStringExtra("sourcelng")));
                        }
                        setSourceLocation(sourceLocation);
                    }

                    if (!intent.getStringExtra("souceaddress").trim().isEmpty()) {
                        sourceAddress = intent.getStringExtra("souceaddress");

                        // The loader is created on demand so it can take the new pickup address.
                        if (cabSelection == null) {
                            initCabSelection();
                        }
                        cabSelection.pickUpAddress = sourceAddress;
                    }

                    // Without a destination latitude only the pickup is framed; with one the
                    // destination is stored, the ride panel opens and the destination marker is
                    // drawn.
                    if (TextUtils.isEmpty(intent.getStringExtra("deslat"))) {
                        fitCameraToRoute(true);
                    } else {
                        double destLat = Double.parseDouble(intent.getStringExtra("deslat"));
                        double destLng = Double.parseDouble(intent.getStringExtra("deslng"));
                        destAddress = intent.getStringExtra("desaddress");

                        LatLng destLatLng = new LatLng(destLat, destLng);

                        setDestination(destLatLng.latitude + "", destLatLng.longitude + "", destAddress, true);
                        showRideInfo(0);
                        Logger.debug("Destination: %s", destAddress);
                        showDestinationMarker();
                    }

                    break;
                case PlaceAutocomplete.RESULT_ERROR:
                    Status status = PlaceAutocomplete.getStatus(this, intent);
                    appHelper.showGeneralMessage(appHelper.getErrorTitle(this), status.getStatusMessage());
                    break;
                case 1010:
                    imgSource.setVisibility(View.VISIBLE);
                    setImageMargins(true);
                    break;
                case 1011:
                    imgDest.setVisibility(View.VISIBLE);
                    setImageMargins(true);
                    break;
                case 1012:
                    // 1012 closes the screen only when finishOnBack is set and the search screen
                    // is not active.
                    if (finishOnBack && !SearchActivity.isActive) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back works in steps. With the ride panel and an enabled book button the screen closes; with
     * the button disabled, while a request is out, the cancel dialog opens. Otherwise the route is
     * cleared, an open pin returns to the marker view, and the screen closes only when no trip is
     * active.
     */
    @Override
    public void onBackPressed() {
        if (rideInfoFragment != null && !rideInfoFragment.isBookButtonDisabled()) {
            finish();
            return;
        }

        if (rideInfoFragment != null && rideInfoFragment.isBookButtonDisabled()) {
            rideInfoFragment.showCancelRequestDialog();
            return;
        }

        boolean isMarkerRemoved = sourceMarker != null & destinationMarker != null;
        if (isMarkerRemoved) {
            destinationMarker.remove();
            sourceMarker.remove();
        }

        // Every route line is removed and the list emptied.
        Boolean isPolyLineRemoved = routePolylines != null && routePolylines.size() > 0;

        if (isPolyLineRemoved) {
            for (Polyline polyline : routePolylines) {
                polyline.remove();
            }
            routePolylines.clear();
        }

        if (rideInfoFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(rideInfoFragment).commit();
            } catch (IllegalStateException e) {
                getSupportFragmentManager().beginTransaction().remove(rideInfoFragment).commitAllowingStateLoss();
            }
            this.rideInfoFragment.resetBookButton();
            this.rideInfoFragment = null;
            pinImgView.setVisibility(View.GONE);

            if (this.cabSelection != null) {
                cabTypeId = cabSelection.getSelectedCabTypeId();
            }

            setImageMargins(false);

            showSourceMarkerOnly();

            if (!pendingBackPress) {
                return;
            }
            pendingBackPress = false;
            super.onBackPressed();
        }

        // finishOnBack closes the screen only while no trip runs and the search screen isn't
        // active.
        if (finishOnBack && !isTripActive && !SearchActivity.isActive) {
            finish();
        }

        // A visible address pin means pin mode, so back leaves that mode instead of the screen.
        if ((imgDest != null && imgDest.getVisibility() == View.VISIBLE)
                || (imgSource != null && imgSource.getVisibility() == View.VISIBLE)) {
            showSourceMarkerAndZoom();
            return;
        }

        if (!isTripActive) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == backCardView.getId()) {
            onBackPressed();
        } else if (id == userLocBtnImgView.getId()) {
            // With trip type NB-HN the location button only animates to the current location,
            // without retries, the locationButtonPressed flag or a new pickup marker.
            String TRIP_TYPE = AppPreferences.INSTANCE.getString(this, "key_trip_type", "Km");
            if ("NB-HN".equals(TRIP_TYPE)) {
                CameraPosition cameraPosition_new = buildCameraPosition();
                if (cameraPosition_new != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition_new), null);
                }
                return;
            }
            locationButtonPressed = true;

            // Without the ride panel the move waits for the map and then redraws the pickup
            // marker; with the panel the map is used directly.
            if (rideInfoFragment == null) {
                CameraPosition cameraPosition = buildCameraPosition();
                if (cameraPosition != null) {
                    moveCameraWhenReady(cameraPosition);
                }
            } else {
                CameraPosition cameraPosition = buildCameraPosition();
                if (cameraPosition != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        } else if (id == emeTapImgView.getId()) {
            Bundle bnEmergencyTap = new Bundle();
            bnEmergencyTap.putString("UserProfileJson", userProfileJson);
            bnEmergencyTap.putString("TripId", tripId);
            new ActivityLauncher(this).startAct(ConfirmEmergencyTapActivity.class, bnEmergencyTap);
        } else if (id == rideArea.getId()) {
            // Tab taps swap the plain and selected icons; Ride and Other set rideCategory to Ride,
            // Ride also updates the panel's service type, and Deliver changes only the icons.
            rideImgViewsel.setVisibility(View.VISIBLE);
            rideImgView.setVisibility(View.GONE);
            deliverImgView.setVisibility(View.VISIBLE);
            deliverImgViewsel.setVisibility(View.GONE);
            otherImageView.setVisibility(View.VISIBLE);
            otherImageViewsel.setVisibility(View.GONE);
            ivDeliver.setImageResource(R.drawable.delivery_off);
            tvRide.setTextColor(Color.parseColor("#000000"));
            tvDeliver.setTextColor(Color.parseColor("#000000"));
            if (rideInfoFragment != null) {
                rideInfoFragment.setServiceType("Ride");
            }
            rideCategory = "Ride";
        } else if (id == deliverArea.getId()) {
            rideImgViewsel.setVisibility(View.GONE);
            rideImgView.setVisibility(View.VISIBLE);
            deliverImgView.setVisibility(View.GONE);
            deliverImgViewsel.setVisibility(View.VISIBLE);
            otherImageView.setVisibility(View.VISIBLE);
            otherImageViewsel.setVisibility(View.GONE);
            ivDeliver.setImageResource(R.drawable.delivery_on);
            tvRide.setTextColor(Color.parseColor("#000000"));
            tvDeliver.setTextColor(Color.parseColor("#000000"));
        } else if (id == otherArea.getId()) {
            rideImgViewsel.setVisibility(View.GONE);
            rideImgView.setVisibility(View.VISIBLE);
            deliverImgView.setVisibility(View.VISIBLE);
            deliverImgViewsel.setVisibility(View.GONE);
            otherImageView.setVisibility(View.GONE);
            otherImageViewsel.setVisibility(View.VISIBLE);
            rideCategory = "Ride";
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 1 and 2 are the call and message entries added in onCreateContextMenu. Both use the
        // driver's phone from the detail fragment, and any failure, such as no detail fragment or
        // no app to handle the intent, is logged.
        if (item.getItemId() == 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);

                intent.setData(Uri.parse("tel:" + driverDetailFragment.getDriverPhone()));
                startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else if (item.getItemId() == 2) {
            try {

                Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                smsIntent.setType("vnd.android-dir/mms-sms");

                smsIntent.putExtra("address", "" + driverDetailFragment.getDriverPhone());

                startActivity(smsIntent);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this);
        backCardView = findViewById(R.id.backCardView);

        // EventBus throws if an object is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        isSessionExpired = false;

        vehicleTypesDialog = new VehicleTypesDialog();
        vehicleTypesDialog.setInfoListener(this);

        appHelper = new GeneralFunctions(this);

        // The profile JSON stored on the device feeds APP_TYPE, the current trip and the request
        // method.
        userProfileJson = appHelper.retrieveValue("User_Profile");

        isUfx = getIntent().getBooleanExtra("isufx", false);
        appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);
        String intentTripData = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
        if (!TextUtils.isEmpty(intentTripData)) {
            currentTripId = GeneralFunctions.getJsonValue("iTripId", intentTripData);
        }

        // A car type passed by the caller also becomes the service type.
        if (getIntent().hasExtra("cartype")) {
            cartype = getIntent().getStringExtra("cartype");
            serviceType = cartype;
        }

        CreateRoundedView createRoundedView5 = new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite), AppUtils.dpToPx(this, 35), 2, ContextCompat.getColor(this, R.color.colorWhite), deliverImgViewsel);
        deliverImgViewsel.setColorFilter(ContextCompat.getColor(this, R.color.black));

        CreateRoundedView createRoundedView6 = new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite), AppUtils.dpToPx(this, 30), 2, ContextCompat.getColor(this, R.color.colorWhite), deliverImgView);
        deliverImgView.setColorFilter(ContextCompat.getColor(this, R.color.black));

        CreateRoundedView createRoundedView7 = new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite), AppUtils.dpToPx(this, 35), 2, ContextCompat.getColor(this, R.color.colorWhite), rideImgViewsel);

        CreateRoundedView createRoundedView8 = new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite), AppUtils.dpToPx(this, 30), 2, ContextCompat.getColor(this, R.color.colorWhite), rideImgView);

        CreateRoundedView createRoundedView9 = new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite), AppUtils.dpToPx(this, 35), 2, ContextCompat.getColor(this, R.color.colorWhite), otherImageViewsel);
        CreateRoundedView createRoundedView10 = new CreateRoundedView(ContextCompat.getColor(this, R.color.colorWhite), AppUtils.dpToPx(this, 30), 2, ContextCompat.getColor(this, R.color.colorWhite), otherImageView);

        // mapV2 must be a SupportMapFragment in activity_main; the map itself arrives later in
        // onMapReady.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapV2);
        rippleBackground = (RippleBackground) findViewById(R.id.rippleBgView);

        gcmReceiver = new GcmBroadCastReceiver(this);

        fcmReceiver = new FcmBroadCaseReceiver(this);
        registerReceivers();

        mapFragment.getMapAsync(this);

        // The request method is read from the profile once, at creation.
        loadDriverRequestMethod();

        driverLocationTracker = new DriverLocationTracker(this);

        if (AppUtils.isPubnubEnabled(appHelper)) {
            locationUpdater = new LocationUpdater(this);
        }

        setupTabLabels();

        userLocBtnImgView.setOnClickListener(this);
        emeTapImgView.setOnClickListener(this);
        rideArea.setOnClickListener(this);
        deliverArea.setOnClickListener(this);
        otherArea.setOnClickListener(this);
        backCardView.setOnClickListener(this);

        // onSaveInstanceState always writes RESTART_STATE as true, so recreating from saved state
        // stops timers and restarts the app instead of rebuilding this screen.
        if (savedInstanceState != null) {
            String str = savedInstanceState.getString("RESTART_STATE");
            if (str != null && !str.equals("") && str.trim().equals("true")) {
                cancelTimersAndCycles();
                appHelper.restartApp();
            }
        }
        bookingType = "";

        String messnotif = AppPreferences.INSTANCE.getString(this, "mesnotif", "");

        // A stored notification text is shown only when bmesnotif is "1" and the text is
        // non-empty.
        if (AppPreferences.INSTANCE.getString(this, "bmesnotif", "0").equals("1") && !AppPreferences.INSTANCE.getString(this, "mesnotif", "").isEmpty()) {
            try {
                GenerateAlertBox alertBox = new GenerateAlertBox(MyApp.getCurrentContext());
                alertBox.setContentMessage("", messnotif);
                alertBox.setPositiveBtn("Ok");
                alertBox.setBtnClickListener(pos -> {
                    alertBox.closeAlertBox();
                    openNotificationPopup(pos);
                });
                alertBox.showAlertBox();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // The flag is cleared whether or not the alert showed, so each stored text appears at most
        // once.
        AppPreferences.INSTANCE.putString(this, "bmesnotif", "0");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids 1 and 2 here match the call and message cases in onContextItemSelected.
        menu.add(0, 1, 0, "" + appHelper.getLabel("", "LBL_CALL_TXT"));
        menu.add(0, 2, 0, "" + appHelper.getLabel("", "LBL_MESSAGE_TXT"));

    }

    /**
     * Teardown in order: receivers, driver tracking, timers and cycles, the request disposables,
     * the EventBus registration and the location updater.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        releaseTracker();
        cancelTimersAndCycles();
        requestDisposables.dispose();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (locationUpdater != null) {
            locationUpdater.stop();
        }

        super.onDestroy();
    }

    /**
     * Sticky delivery also hands over the latest location right after registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChangeEvent(LocationChangeEvent event) {
        onLocationUpdate(event.getLocation());
    }

    @Override
    public void onLocationUpdate(Location location) {
        currentLocation = location;
        // checkUserStatus needs the map, so a location that comes before it leaves isFirstLocation
        // set until onMapReady replays the sticky event.
        if (isFirstLocation && googleMap != null) {
            checkUserStatus();
            isFirstLocation = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null) {
            return;
        }
        googleMap = map;
        // Rotation is off; the bottom padding keeps map controls clear of the bottom panel.
        map.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.spacing_16dp));

        // The my-location layer and marker-click handling are set only when location permission is
        // granted.
        if (appHelper.checkLocationPermission(true)) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setOnMarkerClickListener(marker -> hideMarkerInfo(marker));
        }

        // The sticky location is replayed here because one that arrived before the map could not
        // start checkUserStatus.
        LocationChangeEvent locationChangeEvent = EventBus.getDefault().getStickyEvent(LocationChangeEvent.class);
        if (locationChangeEvent != null) {
            onLocationUpdate(locationChangeEvent.getLocation());
        }

        // Intent addresses are applied last, once googleMap is set, since the ride panel and
        // markers need it.
        readIntentExtras();
    }

    /**
     * The cab loader and the timer fragment's updates pause, and driver location channels are
     * left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cabSelection != null) {
            cabSelection.pause();
        }

        if (driverTimerFragment != null) {
            driverTimerFragment.pauseUpdates();
        }
        updateDriverLocations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is reloaded on every resume, since other screens may have changed it.
        userProfileJson = appHelper.retrieveValue("User_Profile");
        if (isFromCardPayment) {
            userProfileJson = appHelper.retrieveValue("User_Profile");
            isFromCardPayment = false;
        }
        if (cabSelection != null) {
            cabSelection.resume();
        }

        appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);

        if (driverTimerFragment != null) {
            driverTimerFragment.resumeUpdates();
            pinImgView.setVisibility(View.GONE);
        }

        // Driver location channels are joined again for the current nearby list.
        if (driverLocationTracker != null && nearbyDrivers != null) {
            driverLocationTracker.subscribe(getOnlineDriverChannels());
        }

        appHelper.setScreenActive(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restart the app on recreation.
        outState.putString("RESTART_STATE", "true");
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs out and restarts once per screen; later events are ignored through isSessionExpired.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnauthorizedRequestEvent(UnauthorizedRequestEvent event) {
        if (!isSessionExpired && event != null && !isFinishing() && !isDestroyed()) {
            appHelper.logOutUser();
            appHelper.restartApp();
            isSessionExpired = true;
        }
    }

    /**
     * No loader while a trip is active; a new one starts with the current cab type, location, map
     * and profile, then loads nearby cabs.
     */
    public void initCabSelection() {
        if (isTripActive) {
            return;
        }

        cabSelection = new AvailableCabLoader(this, appHelper, cabTypeId, currentLocation, googleMap, userProfileJson);
        cabSelection.pickUpAddress = sourceAddress;

        cabSelection.loadNearbyCabs(false, false, null, null);
    }

    /**
     * With isAvailable false the ride panel is blocked and a non-cancellable dialog, created once
     * and reused, closes the screen on OK; true only hides that dialog.
     */
    public void setDriverAvailable(boolean isAvailable, String message) {
        isRideInfoShown = isAvailable;
        if (!isAvailable) {
            if (unavailableDialog == null) {

                unavailableDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_sorry)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();

                            }
                        }).create();
            }
            if (!unavailableDialog.isShowing()) {

                unavailableDialog.show();
            }
        } else {
            if (unavailableDialog != null && unavailableDialog.isShowing()) {

                unavailableDialog.dismiss();
            }
        }
    }

    /**
     * Marks the page as viewed before it loads; on success the page_desc HTML is shown in the
     * popup without its OK button.
     */
    @Override
    public void showStaticPage() {

        AppPreferences.INSTANCE.setPageViewed(this, true);

        disposables.add(apiService.staticPage("35", AppConstants.USER_TYPE, appHelper.getMemberId())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String inputResponse) {
                        PagingResponse pagingResponse = new PagingResponse();
                        if (inputResponse == null || inputResponse.equals("")) {
                            pagingResponse.setError(true);

                        } else {

                            pagingResponse.setMessage(GeneralFunctions.getJsonValue("page_desc", inputResponse));
                        }

                        return pagingResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse pagingResponse) {

                        showLoading(false, null);

                        if (!pagingResponse.isError()) {


                            // The popup is created on first use and kept for later calls.
                            if (pageDialog == null) {
                                registerPageDialogHandler();
                            }

                            pageDialog.hideOkButton();
                            pageDialog.loadHtml(pagingResponse.getMessage());
                            pageDialog.show();
                        } else {
                            appHelper.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showLoading(false, null);
                        appHelper.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Runs once when the first location meets the map. It offers verification when email or phone
     * isn't YES, then either rebuilds a running trip from the profile or shows the pickup input.
     */
    public void checkUserStatus() {
        if (!GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson).equalsIgnoreCase("YES") || !GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson).equalsIgnoreCase("YES")) {
            Bundle bn = new Bundle();
            // Both checks not YES give DO_EMAIL_PHONE_VERIFY; only one gives the matching single
            // check.
            if (!GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson).equalsIgnoreCase("YES")
                    && !GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson).equalsIgnoreCase("YES")) {
                bn.putString("msg", "DO_EMAIL_PHONE_VERIFY");
            } else if (!GeneralFunctions.getJsonValue("eEmailVerified", userProfileJson).equalsIgnoreCase("YES")) {
                bn.putString("msg", "DO_EMAIL_VERIFY");
            } else if (!GeneralFunctions.getJsonValue("ePhoneVerified", userProfileJson).equalsIgnoreCase("YES")) {
                bn.putString("msg", "DO_PHONE_VERIFY");
            }

            bn.putString("UserProfileJson", userProfileJson);

            showVerifySnackbar(mainArea, appHelper.getLabel("", "LBL_ACCOUNT_VERIFY_ALERT_RIDER_TXT"), bn);
        }

        String tripStatus = GeneralFunctions.getJsonValue("vTripStatus", userProfileJson);
        // An Active or On Going Trip status marks a trip active; with a trip id from creation the
        // trip view is rebuilt from the profile, otherwise only the pickup input shows.
        if (tripStatus != null && (tripStatus.equals("Active") || tripStatus.equals("On Going Trip"))) {
            rideType = GeneralFunctions.getJsonValue("eType", GeneralFunctions.getJsonValue("TripDetails", userProfileJson));
            isTripActive = true;
            if (!TextUtils.isEmpty(currentTripId)) {
                if (driverTimerFragment != null) {
                    driverTimerFragment = null;
                }

                setupTripDetails(true);
                setDeliveryAreaVisible(true);
            } else {
                showSourceMarkerOnly();
            }
        } else {
            showSourceMarkerOnly();
        }
    }

    public void setDriverList(List<Map<String, String>> driverList) {
        this.driverList = driverList;
    }

    @Override
    public void onMenuItemClick(String link, int index) {
        // Index 2 opens a fixed partner site, index 3 opens KhachSanActivity with the profile, and
        // any other index does nothing.
        switch (index) {
            case 2:
                new ActivityLauncher(this).openURL("http://partner.example/");
                break;
            case 3:
                Bundle bn = new Bundle();
                bn.putString("UserProfileJson", userProfileJson);
                new ActivityLauncher(this).startAct(KhachSanActivity.class, bn);
                break;
        }
    }

    /**
     * True when the profile's ENABLE_PUBNUB is Yes, ignoring case.
     */
    public boolean isPubnubEnabled() {
        return GeneralFunctions.getJsonValue("ENABLE_PUBNUB", userProfileJson)
                .equalsIgnoreCase("Yes");
    }

    public void showBookingSuccess(String msg) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_booking_view, null);
        builder.setView(dialogView);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.titleTxt);
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.mesasgeTxt);
        // The title set here is replaced below, so the dialog shows title_finished_trip.
        tvTitle.setText(appHelper.getLabel("Booking Successful", "LBL_BOOKING_SUCESS"));
        tvMsg.setText(msg);

        ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.closeBtn);
        tvTitle.setText(R.string.title_finished_trip);

        // Close restarts this screen fresh; the negative button does the same through
        // restartMainScreen, and the positive one opens the booking history.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bn = new Bundle();
                bn.putString("USER_PROFILE_JSON", userProfileJson);
                new ActivityLauncher(MainActivity.this).startAct(MainActivity.class, bn);
                finishAffinity();
            }
        });

        builder.setNegativeButton(LabelStrings.getInstance().backButtonText, (dialog, which) -> restartMainScreen(dialog, which));
        builder.setPositiveButton(appHelper.getLabel("Done", "LBL_VIEW_BOOKINGS"), (dialog, which) -> openHistoryScreen(dialog, which));
        builder.setCancelable(false);

        builder.show();
    }

    public void showVehicleTypesDialog() {
        Dialog dialog = vehicleTypesDialog.getDialog();
        // Shows the vehicle types only when its dialog isn't already on screen, so no second copy
        // opens.
        if (dialog == null || !dialog.isShowing()) {
            vehicleTypesDialog.show(getSupportFragmentManager(), "car-type-dialog");
        }
    }

    public void showVerifyAlert(String message, Bundle bn) {
        GenerateAlertBox generateAlert = new GenerateAlertBox(this);
        generateAlert.setCancelable(false);
        // Button clicks go to showVerifyAlertResult with the verify arguments in bn.
        generateAlert.setBtnClickListener(pos -> {

            showVerifyAlertResult(generateAlert, bn, pos);
        });
        generateAlert.setContentMessage("", message);

        generateAlert.setPositiveBtn(appHelper.getLabel("", "LBL_BTN_OK_TXT"));
        generateAlert.setNegativeBtn(appHelper.getLabel("", "LBL_BTN_CANCEL_TRIP_TXT"));

        generateAlert.showAlertBox();
    }

    /**
     * Shows the assigned driver's card from tripData: name, car make and model, plate, rating and
     * photo. Precondition: DriverRating parses as a float.
     */
    public void showDriverInfoDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("");
        builder.setCancelable(true);
        View dialogView = ((LayoutInflater) getActivityContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_generate_trip, null);
        builder.setView(dialogView);
        TextView driverNameTxt = (TextView) dialogView.findViewById(R.id.driver_name);
        TextView driverCarInfoTxt = (TextView) dialogView.findViewById(R.id.driver_car_info);
        TextView numberPlateTxt = (TextView) dialogView.findViewById(R.id.number_plate_txt);
        TextView ratingTxt = (TextView) dialogView.findViewById(R.id.txt_rating);
        SelectableRoundedImageView driverImgView = (SelectableRoundedImageView) dialogView.findViewById(R.id.driverImgView);
        ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.closeBtn);
        driverNameTxt.setText(tripData.get("DriverName"));
        driverCarInfoTxt.setText(String.format("%s - %s", tripData.get("DriverCarName"), tripData.get("DriverCarModelName")));
        numberPlateTxt.setText(tripData.get("DriverCarPlateNum"));
        // Two decimals in the default locale, then a comma becomes a dot: rating 4.5 shows "4.50"
        // and a comma-decimal locale's "4,50" also ends as "4.50".
        ratingTxt.setText(String.format(Locale.getDefault(), "%.02f",
                Float.valueOf(Float.parseFloat(tripData.get("DriverRating")))).replace(",", "."));
        String driverImage = tripData.get("DriverImage");
        // An empty or NONE image name uses the default picture; otherwise Glide loads it from a
        // storage path built from driverId and the file name, with the default picture on error.
        if (driverImage != null && !driverImage.equals("") && !driverImage.equals("NONE")) {
            String imageUrl = "https://storage.example/webimages/upload/Driver/" + driverId + "/" + driverImage;
            Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_no_pic_user)
                    .error(R.drawable.ic_no_pic_user).into(driverImgView);
        } else {
            driverImgView.setImageResource(R.drawable.ic_no_pic_user);
        }
        builder.setCancelable(true);
        AlertDialog dialog = builder.show();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showRideInfo(int mode) {
        openRideInfo(mode);
    }

    /**
     * Replaces the destination marker with a labelled one and fits pickup and destination; blank
     * coordinates leave no marker.
     */
    public void showDestinationMarker() {
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
        if (googleMap != null && !getDestLatitude().trim().equals("") && !getDestLongitude().trim().equals("")) {
            destinationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(appHelper.parseDouble(0.0, getDestLatitude()), appHelper.parseDouble(0.0, getDestLongitude())))
                    .title("Điểm đến").zIndex(1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, R.drawable.destination_marker,
                            getDestAddress().split(",")[0] + " ..."))));
            fitCameraToRoute(false);
        }
    }

    /**
     * Redraws the labelled pickup marker when the map, current location and source are known, then
     * frames the camera. The label is the first comma-separated part of the source address plus an
     * ellipsis.
     */
    public void fitCameraToRoute(boolean sourceOnly) {
        String[] addressParts = getSourceAddress().split(",");
        if (googleMap != null && currentLocation != null && addressParts.length > 0 && getSourceLocation() != null) {
            if (sourceMarker != null) {
                sourceMarker.remove();
            }
            sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(getSourceLocation().getLatitude(), getSourceLocation().getLongitude()))
                    .title("Điểm đi").zIndex(1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, R.drawable.source_marker,
                            getSourceAddress().split(",")[0] + " ..."))));
        }
        if (sourceLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng pickupLatLng = new LatLng(sourceLocation.getLatitude(), sourceLocation.getLongitude());
            builder.include(pickupLatLng);
            if (!sourceOnly) {
                builder.include(new LatLng(appHelper.parseDouble(0.0, getDestLatitude()), appHelper.parseDouble(0.0, getDestLongitude())));
            }
            LatLngBounds bounds = builder.build();
            // sourceOnly zooms to 16.5 on the pickup; otherwise pickup and destination fit a 290
            // dp square with 100 px padding, with unparsable destination parts counted as 0.0.
            CameraUpdate update = !sourceOnly
                    ? CameraUpdateFactory.newLatLngBounds(bounds, AppUtils.dpToPx(this, 290), AppUtils.dpToPx(this, 290), 100)
                    : CameraUpdateFactory.newLatLngZoom(pickupLatLng, 16.5f);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pickupLatLng));
            googleMap.animateCamera(update);
        }
    }

    public void showVerifySnackbar(View view, String message, Bundle bn) {
        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(appHelper.getLabel("", "LBL_BTN_VERIFY_TXT"), v -> {
                    openVerifyInfo(bn, v);
                });

        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.appThemeColor_1));
        // setDuration replaces the indefinite length, so the snackbar shows for 10 seconds.
        snackbar.setDuration(10000);
        snackbar.show();
    }

    /**
     * The dialog shows before its views are filled; the title appears only for deliveries, and the
     * image marks success or failure.
     */
    public void showTripResultDialog(String message, boolean isSuccess, boolean hasSupport) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_booking_view, null);
        builder.setView(dialogView);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.titleTxt);
        TextView tvMsg = (TextView) dialogView.findViewById(R.id.mesasgeTxt);
        ImageView imgView = (ImageView) dialogView.findViewById(R.id.image);
        Dialog dialog = builder.show();
        if ("Deliver".equals(rideType)) {
            if (isSuccess) {
                tvTitle.setText(R.string.title_delivery_success);
            } else {
                tvTitle.setText(R.string.title_delivery_fail);
            }
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        tvMsg.setText(message);
        if (isSuccess) {
            imgView.setImageResource(R.drawable.ic_finished);
        } else {
            imgView.setImageResource(R.drawable.image_trip_fail);
        }
        ((ImageButton) dialogView.findViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With hasSupport the app restarts whenever the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (hasSupport) {
                    appHelper.restartApp();
                }
            }
        });
    }

    /**
     * Centres on the point at the current zoom, retrying every 200 ms while the map is null and
     * the shared count is below 3; a 0.0 latitude or longitude skips the move.
     */
    public void moveCameraTo(double latitude, double longitude) {
        if (googleMap == null) {
            if (mapRetryCount < 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapRetryCount++;
                        moveCameraTo(latitude, longitude);
                    }
                }, 200);
            }
        } else if (latitude != 0.0 && longitude != 0.0) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Passes the pickup, destination, cab type, time zone, ride type and profile to the
     * day-booking screen; requires a source location.
     */
    public void openLimoBooking() {
        Bundle bundle = new Bundle();
        bundle.putString("getPickUpAddress", sourceAddress);
        bundle.putDouble("getPickUpLocationLAT", getSourceLocation().getLatitude());
        bundle.putDouble("getPickUpLocationLONG", getSourceLocation().getLongitude());
        bundle.putString("getDestAddress", getDestAddress());
        bundle.putString("getDestLocLatitude", getDestLatitude());
        bundle.putString("getDestLocLongitude", getDestLongitude());
        bundle.putString("getSelectedCabTypeId", getCabTypeId());
        bundle.putString("selectedDateTimeZone", scheduledTimeZone);
        bundle.putBoolean("nullreqPickUpFrag", true);
        bundle.putString("getCurrentCabGeneralType", getCurrentRideType());
        bundle.putString("userProfileJson", userProfileJson);

        new ActivityLauncher(this).startAct(SelectedDayLimoActivity.class, bundle);
    }

    /**
     * Same as moveCameraTo with a zoom level; once the map exists the shared retry count goes back
     * to 0.
     */
    public void moveCameraWithZoom(double latitude, double longitude, float zoom) {
        if (googleMap == null) {
            if (mapRetryCount < 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapRetryCount++;
                        moveCameraWithZoom(latitude, longitude, zoom);
                    }
                }, 200);
            }
        } else {
            mapRetryCount = 0;
            if (latitude != 0.0 && longitude != 0.0) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Releases the tracker once; later calls find null and do nothing.
     */
    public void releaseTracker() {
        if (driverLocationTracker != null) {
            driverLocationTracker.release();
            driverLocationTracker = null;
        }
    }

    public void onRideStateChanged(boolean z) {
    }

    public Context getActivityContext() {
        return this;
    }

    public boolean canRequestRide() {
        return true;
    }

    /**
     * The bottom panel's collapsed height, given in dp.
     */
    public void setPanelHeight(int heightDp) {
        if (sliding_layout != null) {
            sliding_layout.setPanelHeight(AppUtils.dpToPx(this, heightDp));
        }
    }

    /**
     * Called when booking starts: the periodic nearby-cab refresh stops and the cabs are loaded
     * once more, so the request goes to the current drivers. The loader posts
     * RefreshCabsFinishedEvent when that load ends; without a loader it is posted at once.
     */
    public void pauseMapTracking() {
        if (cabSelection != null) {
            cabSelection.pause();
            cabSelection.loadCabs(true);
        } else {
            EventBus.getDefault().post(new RefreshCabsFinishedEvent());
        }
    }

    /**
     * While direction input is on, the map's centre pin marks the point being chosen.
     */
    public void setInputDirectionEnabled(boolean enabled) {
        pinImgView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A resolved pickup address reloads the nearby cabs around the pickup location.
     */
    public void onAddressEntered(String address) {
        if (!TextUtils.isEmpty(address)) {
            updateSourceInfo();
        }
    }

    /**
     * Centres the map on the last geocoded pickup point.
     */
    public void updateMapWithLastLocation() {
        if (lastLocation != null) {
            moveCameraTo(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * The index is a TripTypeFragment position: 4 is the limousine ticket, which is booked by day;
     * every other type is a distance trip.
     */
    public void applyTripType(int index) {
        tripType = index == 4 ? "BookLimousine" : "km";
        updateTripType();
    }

    /**
     * Opens a date picker on the date held in dateValues ({year, month, day}, month zero-based),
     * limited to minValues..maxValues by DatePickerChangeListener. The chosen date is written back
     * to dateValues and calendar and shown in textView.
     */
    public static void onDatePickerClick(MainActivity activity, Calendar calendar, int[] dateValues, int[] minValues,
                                         int[] maxValues, TextView textView, View view) {
        DatePickerDialog dialog = new DatePickerDialog(activity, (picker, year, month, dayOfMonth) -> {
            dateValues[0] = year;
            dateValues[1] = month;
            dateValues[2] = dayOfMonth;
            calendar.set(year, month, dayOfMonth);
            textView.setText(AppUtils.formatDate("dd/MM/yyyy", calendar.getTime()));
        }, dateValues[0], dateValues[1], dateValues[2]);
        // init sets the picker to the stored date and replaces the dialog's change listener with
        // DatePickerChangeListener, which gets the same arrays, calendar and dialog.
        dialog.getDatePicker().init(dateValues[0], dateValues[1], dateValues[2],
                new DatePickerChangeListener(dateValues, minValues, maxValues, calendar, dialog));
        dialog.show();
    }

    // Sends the request to one driver at a time, moving on after each delay
    public class DriverRequestCycler implements Runnable {

        /**
         * 20 seconds between drivers.
         */
        int retryDelay = 20 * 1000;
        /**
         * Next driver to ask; once it passes the last id the cycle ends with the no-drivers state.
         */
        int index = 0;
        String[] driverIds;
        String payloadJson;
        private Handler handler;

        /**
         * Building the cycler starts it at once with the first driver.
         */
        DriverRequestCycler(String driverIdsStr, String payload) {
            this.driverIds = driverIdsStr.split(",");
            this.payloadJson = payload;
            handler = new Handler();
            restart();
        }

        /**
         * Cancels the waiting step and asks the next driver right away; a declined request uses
         * this.
         */
        void sendNow() {
            handler.removeCallbacks(this);
            // removeCallbacksAndMessages(null) also clears anything else posted on this handler.
            handler.removeCallbacksAndMessages(null);
            run();
        }

        void restart() {
            resetCycle();
            run();
        }

        void resetCycle() {
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);

            index = 0;
        }

        /**
         * Each step shows finding-drivers, asks one driver and schedules the next step. Ids
         * "7,3,9" ask 7 now, 3 after 20 s and 9 after 40 s; the step at 60 s finds no id left,
         * shows no drivers and resets.
         */
        @Override
        public void run() {
            onRequestProgress(false);
            if (index + 1 <= driverIds.length) {
                sendRequestToDrivers(driverIds[index], payloadJson);
                index++;

                handler.postDelayed(this, retryDelay);
            } else {
                onRequestProgress(true);
                resetCycle();
            }
        }
    }

    // Sends the request to two drivers per interval, then to all remaining ones
    public class DriverPairRequestCycler implements Runnable {

        /**
         * 10 seconds between pairs.
         */
        int retryDelay = 10 * 1000;
        int intervalCount = 0;
        final int maxIntervals;
        int retryCount;
        String[] driverIds;
        String payloadJson;
        private Handler handler;

        /**
         * Building the cycler starts it at once with the first pair.
         */
        DriverPairRequestCycler(String driverIdsStr, String payload) {
            maxIntervals = 3;
            retryCount = 0;
            this.driverIds = driverIdsStr.split(",");
            this.payloadJson = payload;
            handler = new Handler();
            start2();
        }

        void start2() {
            resetCycle();
            run();
        }

        void resetCycle() {
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
            retryCount = 0;
        }

        /**
         * Steps 0 to 2 each ask two drivers and wait 10 s. Ids 1 to 8 ask "1,2", then "3,4", then
         * "5,6", and the fourth step sends "7,8" in one call and ends. A step that finds no driver
         * left ends early with the no-drivers state.
         */
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();

            onRequestProgress(false);
            int startIndex = intervalCount * 2;
            Logger.debug("startIndex: %d, intervalTimes: %d", startIndex, intervalCount);
            if (intervalCount < 3) {
                int endIndex = startIndex + 1;
                Logger.debug("endIndex: %d, driverIds length: %d", endIndex, driverIds.length);
                if (startIndex < driverIds.length) {
                    // The first id of a step is always followed by a comma, and the second is
                    // added only when it exists.
                    sb.append(driverIds[startIndex]).append(",");
                    if (endIndex < driverIds.length) {
                        sb.append(driverIds[endIndex]);
                    }
                    sendRequestToDrivers(sb.toString(), payloadJson);
                    intervalCount++;
                    handler.postDelayed(this, retryDelay);
                } else {
                    Logger.debug("Cancel sending driver request");
                    onRequestProgress(true);
                    resetCycle();
                }
            }
            else {
                // After three pairs every remaining id goes in one call, joined with commas, and
                // the cycle ends with the no-drivers state at once, without waiting.
                if (startIndex < driverIds.length) {
                    while (startIndex < driverIds.length) {
                        if (startIndex < driverIds.length - 1) {
                            sb.append(driverIds[startIndex]).append(",");
                        } else {
                            sb.append(driverIds[startIndex]);
                        }
                        startIndex++;
                    }
                    sendRequestToDrivers(sb.toString(), payloadJson);
                }
                onRequestProgress(true);
                resetCycle();
                Logger.debug("Cancel sending driver request");
            }
        }
    }
}
