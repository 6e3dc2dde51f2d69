/*
 * Shows the pickup and destination fields that sit over the host MainActivity's map, and lets the
 * user set a destination from up to five saved address shortcuts, from the search screen, or by
 * confirming the point under the map centre. Each reverse-geocode request goes through
 * AppUtils.geocodeLocation with a tag ("initloc", "updatepickup" or "updatedest"), and
 * onLocationResult branches on that tag. The results are written into the activity's shared
 * fields, such as sourceAddress, sourceLocation, the destination and cab selection. The
 * pickupLocked and initialized flags decide whether an "initloc" result may still overwrite the
 * pickup. The methods that read the camera target need a map, and setMap must have supplied it
 * first.
 */
package com.zalnevan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import util.log.Logger;
import com.common.AppUtils;
import com.zenvitor.files.AddressLookup;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.BaseActivity;
import com.torrovik.user.MainActivity;
import com.torrovik.user.R;
import com.torrovik.user.SearchActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Acts as the click listener for the shortcuts, the confirm button and the back row, and as the
 * listener that receives geocoding results for every request made here.
 */
public class InputDirectionFragment extends BaseFragment implements View.OnClickListener, AddressLookup.LocationResultListener {

    MainActivity activity;
    View rootView;

    public TextView fromText;
    public TextView destinationText;
    public CardView cardView;
    public LinearLayout pickupLayout;

    public TextView scrollItem1;
    public TextView scrollItem2;
    public TextView scrollItem3;
    public TextView scrollItem4;
    public TextView tvScrollItem5;

    CardView cvScrollItem1;
    CardView cvScrollItem2;
    CardView cvScrollItem3;
    CardView cvScrollItem4;
    CardView cvScrollItem5;


    LinearLayout backLayout;
    public int sourceIndex = 0;

    /**
     * Read only in moveMarkerTo, where it decides whether the trip type is applied again.
     */
    String  distanceUnit = "Km";

    String pickupAddress = "";
    String destinationAddress = "";

    public Button confirmButton;
    String sessionId = "";
    GoogleMap map;
    GeneralFunctions dataHelper;

    /**
     * While true, an "initloc" result leaves the pickup text and location alone and only stores
     * the cleaned extra text as a note. A destination tap and the first "initloc" result set it;
     * resetPickupState clears it.
     */
    boolean pickupLocked = false;
    /**
     * Makes the first-result block in onLocationResult run once per fragment instance.
     */
    boolean initialized = false;

    String addressText = "";

    boolean isUfx = false;

    /**
     * Passed to activity.applyTripType each time a destination is applied.
     */
    public int checkValue=0;


    /**
     * Binds the views, wires the listeners, schedules the shortcut fill and places the camera,
     * either at coordinates from the launching intent or at the activity's saved position.
     */
    @Override
    public View onCreateView(LayoutInflater infls, ViewGroup container, Bundle bundle) {
        rootView = infls.inflate(R.layout.input_direction_fragment, container, false);

        pickupLayout = (LinearLayout) rootView.findViewById(R.id.ly_pickup);

        fromText = (TextView) rootView.findViewById(R.id.tv_from);
        destinationText = (TextView) rootView.findViewById(R.id.tv_destination);
        confirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);

        cardView = (CardView) rootView.findViewById(R.id.cardview);

        scrollItem1 = (TextView) rootView.findViewById(R.id.tv_scroll_item1);
        scrollItem2 = (TextView) rootView.findViewById(R.id.tv_scroll_item2);
        scrollItem3 = (TextView) rootView.findViewById(R.id.tv_scroll_item3);
        scrollItem4 = (TextView) rootView.findViewById(R.id.tv_scroll_item4);
        tvScrollItem5 = (TextView) rootView.findViewById(R.id.tv_scroll_item5);

        cvScrollItem1 = (CardView) rootView.findViewById(R.id.cv_scroll_item1);
        cvScrollItem2 = (CardView) rootView.findViewById(R.id.cv_scroll_item2);
        cvScrollItem3 = (CardView) rootView.findViewById(R.id.cv_scroll_item3);
        cvScrollItem4 = (CardView) rootView.findViewById(R.id.cv_scroll_item4);
        cvScrollItem5 = (CardView) rootView.findViewById(R.id.cv_scroll_item5);



        backLayout = (LinearLayout) rootView.findViewById(R.id.imgBack);
        backLayout.setOnClickListener(this);

        // The host must be a MainActivity; any other host fails this cast.
        activity = ((MainActivity) getActivity());
        dataHelper = activity.appHelper;

        // False when the fragment was created without arguments.
        isUfx =  getArguments()!=null && getArguments().getBoolean("isUfx",false);

        // The saved shortcut addresses and their coordinates are later looked up by key in this
        // profile string.
        sessionId = activity.userProfileJson;

        // Fill the saved address shortcuts after a short delay
        new CountDownTimer(1000, 1000) {
            // The interval equals the total time, so ticks do nothing and only onFinish, about one
            // second later, does the work.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // For each of the five slots, an empty stored address hides the slot's card. Otherwise
            // the address is shown and the slot is made clickable, so a hidden card never reaches
            // onClick.
            @Override
            public void onFinish() {
                if (!GeneralFunctions.getJsonValue("address1", sessionId).equals("")) {
                    scrollItem1.setText(GeneralFunctions.getJsonValue("address1", sessionId));
                    scrollItem1.setOnClickListener(InputDirectionFragment.this);
                }else{
                    cvScrollItem1.setVisibility(View.GONE);

                }
                if (!GeneralFunctions.getJsonValue("address2", sessionId).equals("")) {
                    scrollItem2.setText(GeneralFunctions.getJsonValue("address2", sessionId));
                    scrollItem2.setOnClickListener(InputDirectionFragment.this);
                }else{
                    cvScrollItem2.setVisibility(View.GONE);

                }
                if (!GeneralFunctions.getJsonValue("address3", sessionId).equals("")) {
                    scrollItem3.setText(GeneralFunctions.getJsonValue("address3", sessionId));
                    scrollItem3.setOnClickListener(InputDirectionFragment.this);
                }else{
                    cvScrollItem3.setVisibility(View.GONE);

                }
                if (!GeneralFunctions.getJsonValue("address4", sessionId).equals("")) {
                    scrollItem4.setText(GeneralFunctions.getJsonValue("address4", sessionId));
                    scrollItem4.setOnClickListener(InputDirectionFragment.this);

                }else{
                    cvScrollItem4.setVisibility(View.GONE);

                }
                if (!GeneralFunctions.getJsonValue("address5", sessionId).equals("")) {
                    tvScrollItem5.setText(GeneralFunctions.getJsonValue("address5", sessionId));
                    tvScrollItem5.setOnClickListener(InputDirectionFragment.this);
                }else{
                    cvScrollItem5.setVisibility(View.GONE);

                }
            }
        }.start();

        fromText.setOnClickListener(new LocationFieldClickListener());
        destinationText.setOnClickListener(new LocationFieldClickListener());
        destinationText.setText(LabelStrings.getInstance().addDestinationButton);


        CameraPosition cameraPosition = activity.buildCameraPosition();
        // An extra of "0.0" counts as no location. For example, latitude "0.0" makes this false,
        // and the saved camera position is used instead.
        boolean hasPickupFromIntent = activity.getMap() != null &&
                activity.getIntent().getStringExtra("latitude") != null &&
                activity.getIntent().getStringExtra("longitude") != null &&
                !activity.getIntent().getStringExtra("latitude").equals("0.0") &&
                !activity.getIntent().getStringExtra("longitude").equals("0.0");

        if (hasPickupFromIntent) {
            activity.moveCameraTo(
                    dataHelper.parseDouble(0.00, activity.getIntent().getStringExtra("latitude")),
                    dataHelper.parseDouble(0.00, activity.getIntent().getStringExtra("longitude")));
        } else if (cameraPosition != null) {
            if (activity.getMap() != null) {
                activity.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            // The saved position is shown first, then 100 ms later the camera jumps to
            // activity.currentLocation at zoom 13.
            new Handler().postDelayed(this::moveToCurrentLocation, 100);
        }

        destinationText.setText("");
        activity.tripType = "km";

        // This runs only if setMap was called before the view was created. The camera target is
        // then geocoded as the initial pickup.
        if (map != null) {
            LatLng target = map.getCameraPosition().target;
            loadInitialLocation(target.latitude, target.longitude);
        }

        return rootView;
    }

    private void moveToCurrentLocation() {
        activity.moveCameraWithZoom(
                activity.currentLocation.getLatitude(),
                activity.currentLocation.getLongitude(),
                13f
        );
    }

    public void loadInitialLocation(double latitude, double longitude) {
        // The request is tagged "initloc", the status value onLocationResult checks to treat the
        // result as the starting pickup.
        AppUtils.geocodeLocation((BaseActivity) activity.getActivityContext(), disposables, null, null, latitude, longitude, "initloc", null, this);
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * Clears the destination and recentres on sourceLocation at the current zoom. Any exception,
     * such as a missing map or source location, is only logged.
     */
    public void resetCamera() {
        destinationText.setText(LabelStrings.getInstance().addDestinationButton);
        activity.setDestination("", "", "", false);
        try {
            CameraPosition toCameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(activity.sourceLocation.getLatitude(), activity.sourceLocation.getLongitude()))
                    .zoom(map.getCameraPosition().zoom).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(toCameraPosition));
        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    /**
     * The text is buffered in destinationAddress only while the view does not exist. The
     * coordinates always come from the camera target, so map must be set.
     */
    public void setDestinationAddress(final String address) {
        if (destinationText != null) {
            destinationText.setText(address);
        } else {
            destinationAddress = address;
        }

        LatLng latLng = map.getCameraPosition().target;

        activity.setDestination("" + latLng.latitude, "" + latLng.longitude, address, true);
    }

    /**
     * Returns an empty string before the view is bound.
     */
    public String getPickupAddress() {
        if (fromText != null) {
            return fromText.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Does nothing without a map. The pickup coordinates are taken from the camera target, not
     * from a parameter.
     */
    public void setPickupAddress(String address) {
        if (map == null) {
            return;
        }
        if (fromText != null) {
            fromText.setText(address);
        }
        pickupAddress = address;
        LatLng latLng = map.getCameraPosition().target;
        activity.sourceAddress = pickupAddress;
        Location location = new Location("");
        location.setLongitude(latLng.longitude);
        location.setLatitude(latLng.latitude);
        activity.sourceLocation = location;
    }

    public void setPickupLocked(boolean pickupLocked) {
        this.pickupLocked = pickupLocked;
    }

    /**
     * A destination tap locks the pickup and opens the search screen with code 1, but only when no
     * destination exists yet and a source is known. A pickup tap removes the current source marker
     * and opens the search screen with code 0.
     */
    public class LocationFieldClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (activity == null) return;

            switch (v.getId()) {
                case R.id.tv_destination:
                    if (activity != null && activity.canRequestRide()) {
                        pickupLocked = true;
                        activity.setInputDirectionEnabled(true);
                        if (!activity.hasDestination() && activity.getSourceLocation() != null) {
                            openSearch(fromText.getText().toString(),
                                    activity.getSourceLocation().getLatitude(),
                                    activity.getSourceLocation().getLongitude(), 1);
                        }
                    }
                    break;
                case R.id.tv_from:
                    if (activity != null && activity.canRequestRide()) {
                        if (activity.sourceMarker != null) {
                            activity.sourceMarker.remove();
                        }
                        if (activity.getSourceLocation() != null) {
                            openSearch(fromText.getText().toString(),
                                    activity.getSourceLocation().getLatitude(),
                                    activity.getSourceLocation().getLongitude(), 0);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Branches on the tag given to the geocode request. Tags that match none of the three cases
     * are ignored.
     */
    @Override
    public void onLocationResult(String address, double latitude, double longitude,
                                 String extra, String state, String country,
                                 String status, Object userData) {

        if ("initloc".equalsIgnoreCase(status)) {
            // The cleaned extra text goes either to extraInfo or, once the pickup is locked, to
            // extraNote.
            String cleaned = AppUtils.collapseWhitespace(extra);

            // Unlocked: the geocoded point becomes the pickup, and the map is refreshed from
            // lastLocation.
            if (!pickupLocked) {
                activity.extraInfo = cleaned;

                fromText.setText(address);
                activity.sourceAddress = address;

                Location loc = new Location("");
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
                activity.lastLocation = loc;

                activity.updateMapWithLastLocation();
            } else {
                activity.extraNote = cleaned;
            }

            activity.onAddressEntered(address);

            activity.countryName = country;
            activity.stateName = state;

            if (!pickupLocked) {
                activity.sourceAddress = address;
                activity.cabTypeSelection = cleaned;

                if (activity.cabSelection != null) {
                    activity.cabSelection.pickUpAddress = activity.sourceAddress;
                }
            }

            // Creates the cab selection on first need, before loadCabs below is called on it.
            if (activity.cabSelection == null) {
                activity.initCabSelection();
            }

            // Reloads available cabs only when the pickup may still change and the ride info
            // fragment exists.
            if (activity.rideInfoFragment != null && !pickupLocked) {
                Logger.debug("Check available cars");
                activity.cabSelection.loadCabs(false);
            }


            // The first result sets sourceLocation, if unlocked, and then always locks the pickup.
            // For example, a second "initloc" result with initialized already true and
            // pickupLocked true only updates extraNote, the country, the state and
            // cabTypeSelection.
            if (!initialized){
                initialized = true;
                if (!pickupLocked) {
                    fromText.setText(address);
                    Location location = new Location("");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    activity.sourceLocation = location;

                }
                pickupLocked = true;
                activity.setInputDirectionEnabled(true);
                activity.onAddressEntered(address);
            }

            activity.cabTypeSelection = cleaned;

        } else if ("updatepickup".equalsIgnoreCase(status)) {
            // Pickup confirmed from the map centre: update the text and address, then move the
            // camera and marker.
            activity.stateName = state;
            activity.countryName = country;

            fromText.setText(address);
            activity.sourceAddress = address;

            moveMarkerTo(latitude, longitude);
            activity.setImageMargins(false);

        } else if ("updatedest".equalsIgnoreCase(status)) {
            // The text must be set before onDestinationUpdated, which reads it back as the
            // destination address.
            destinationText.setText(address);
            onDestinationUpdated(latitude, longitude);
            activity.setImageMargins(false);
        }
    }


    /**
     * Unlocks the pickup so the next "initloc" result can overwrite it again.
     */
    public void resetPickupState() {
        pickupLocked = false;
        activity.setInputDirectionEnabled(false);
    }

    /**
     * Detaches the camera change listener before dropping the reference. Later calls such as
     * setPickupAddress then return early.
     */
    public void clearMap() {
        if (map == null) {
            return;
        }
        map.setOnCameraChangeListener(null);
        map = null;
    }

    public void showPickupLayout() {
        pickupLayout.setVisibility(View.VISIBLE);
        activity.tripType = "km";
    }


    /**
     * Each shortcut passes its stored address and coordinate strings to confirmDestination with
     * false, which leaves all inputs unclickable afterwards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_scroll_item1:
                confirmDestination(GeneralFunctions.getJsonValue("address1", sessionId),
                        GeneralFunctions.getJsonValue("latAddress1", sessionId),
                        GeneralFunctions.getJsonValue("longAddress1", sessionId), false);
                break;
            case R.id.tv_scroll_item2:
                confirmDestination(GeneralFunctions.getJsonValue("address2", sessionId),
                        GeneralFunctions.getJsonValue("latAddress2", sessionId),
                        GeneralFunctions.getJsonValue("longAddress2", sessionId), false);
                break;
            case R.id.tv_scroll_item3:
                confirmDestination(GeneralFunctions.getJsonValue("address3", sessionId),
                        GeneralFunctions.getJsonValue("latAddress3", sessionId),
                        GeneralFunctions.getJsonValue("longAddress3", sessionId), false);
                break;
            case R.id.tv_scroll_item4:
                confirmDestination(GeneralFunctions.getJsonValue("address4", sessionId),
                        GeneralFunctions.getJsonValue("latAddress4", sessionId),
                        GeneralFunctions.getJsonValue("longAddress4", sessionId), false);
                break;
            case R.id.tv_scroll_item5:
                confirmDestination(GeneralFunctions.getJsonValue("address5", sessionId),
                        GeneralFunctions.getJsonValue("latAddress5", sessionId),
                        GeneralFunctions.getJsonValue("longAddress5", sessionId), false);
                break;

            case R.id.button_confirm:
                // The visible centre pin decides the mode. With the source pin, the pickup is
                // unlocked and the centre is geocoded as "updatepickup". With the destination pin,
                // it is geocoded as "updatedest". With neither visible, nothing happens.
                if (activity.imgSource.getVisibility() == View.VISIBLE) { // Set the pickup location
                    resetPickupState();
                    LatLng latLng = map.getCameraPosition().target;
                    AppUtils.geocodeLocation((BaseActivity) activity.getActivityContext(), disposables, null, null, latLng.latitude, latLng.longitude, "updatepickup", null, this);
                } else if (activity.imgDest.getVisibility() == View.VISIBLE) {
                    LatLng latLng = map.getCameraPosition().target;
                    AppUtils.geocodeLocation((BaseActivity) activity.getActivityContext(), disposables, null, null, latLng.latitude, latLng.longitude, "updatedest", null, this);
                }
                break;

            case R.id.imgBack:
                activity.onBackPressed();
                break;
        }
    }


    /**
     * Applies the geocoded destination and shows the ride info. It then disables every input, in
     * the same way as setInputsClickable(false), hides the destination pin and confirm button, and
     * shows the destination marker.
     */
    private void onDestinationUpdated(double lat, double lon) {
        activity.setDestination("" + lat, "" + lon, destinationText.getText().toString(), true);
        activity.applyTripType(checkValue);
        activity.showRideInfo(0);
        destinationText.setClickable(false);
        fromText.setClickable(false);
        scrollItem1.setClickable(false);
        scrollItem2.setClickable(false);
        scrollItem3.setClickable(false);
        scrollItem4.setClickable(false);
        tvScrollItem5.setClickable(false);

        activity.imgDest.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.VISIBLE);
        activity.showDestinationMarker();
    }

    /**
     * The camera is moved twice: first to the point at the current zoom, then at 509 to the same
     * point at zoom 14, so the final zoom is always 14.
     */
    private void moveMarkerTo(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        CameraPosition toCameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latLng.latitude, latLng.longitude))
                .zoom(map.getCameraPosition().zoom).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(toCameraPosition));

        if (activity.cabSelection != null) {
            activity.cabSelection.pickUpAddress = activity.sourceAddress;
        }

        double markerLatitude = 0;
        double markerLongitude = 0;
        try {
            markerLatitude = latLng.latitude;
            markerLongitude = latLng.longitude;

            // The existing source location is updated in place. If it is null, none is created
            // here, unlike in setPickupAddress.
            if (activity.sourceLocation != null) {
                activity.sourceLocation.setLatitude(markerLatitude);
                activity.sourceLocation.setLongitude(markerLongitude);
                activity.setSourceLocation(activity.sourceLocation);
            }

        } catch (Exception e) {
            Logger.logException(e);

        }

        if (distanceUnit.equals("HN-NB")) {
            activity.applyTripType(checkValue);
        }

        // Recomputes the route for the new pickup when the ride info fragment is present.
        if (activity.rideInfoFragment != null) {
            activity.rideInfoFragment.fetchRoute();
        }


        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 14f);

        if (map != null) {
            map.moveCamera(center);
        }

        try {

            // The drawable must be a BitmapDrawable. A failed cast or a missing map is logged, and
            // no marker is added.
            Bitmap icon = ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.ic_source_marker)).getBitmap();

            MarkerOptions pickupMarkerOptions =
                    new MarkerOptions()
                            .position(new LatLng(markerLatitude, markerLongitude))
                            .zIndex(1f)
                            .icon(BitmapDescriptorFactory.fromBitmap(icon));

            // Kept on the activity so that a later pickup tap can remove it.
            activity.sourceMarker = map.addMarker(pickupMarkerOptions);
        } catch (Exception e) {
            Logger.logException(e);

        }
        // Hides the centre pin and confirm button, so a pickup is set only once until they are
        // shown again.
        activity.imgSource.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The coordinate strings are passed on unparsed. isConf sets the clickability of every input
     * afterwards.
     */
    public void confirmDestination(String addr, String lat,
                                   String lng, boolean isConf) {
        activity.setDestination(lat, lng, addr, true);
        destinationText.setText(addr);
        activity.applyTripType(checkValue);
        activity.showRideInfo(0);
        activity.showDestinationMarker();
        setInputsClickable(isConf);
    }

    public void setInputsClickable(boolean isTrue) {
        destinationText.setClickable(isTrue);
        fromText.setClickable(isTrue);
        scrollItem1.setClickable(isTrue);
        scrollItem2.setClickable(isTrue);
        scrollItem3.setClickable(isTrue);
        scrollItem4.setClickable(isTrue);
        tvScrollItem5.setClickable(isTrue);
    }

    /**
     * Packs the current pickup text, the coordinates and the field code (0 for pickup, 1 for
     * destination) for the search screen. Any failure to start it is only logged.
     */
    private void openSearch(String hint, double lat, double lng, int code) {
        Logger.debug("Start input destination...");

        try {
            Bundle bn = new Bundle();
            bn.putString("source", hint);
            bn.putDouble("la", lat);
            bn.putDouble("lo", lng);
            bn.putInt("check", code);
            startSearchActivity(bn);
        } catch (Exception e) {
            Logger.error(e, "Error occurred when starting Search activity");
        }
    }

    private void startSearchActivity(Bundle bn) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtras(bn);
        // Started through the activity with request code 1, so the result reaches the activity
        // rather than this fragment.
        activity.startActivityForResult(intent, 1);
    }

}
