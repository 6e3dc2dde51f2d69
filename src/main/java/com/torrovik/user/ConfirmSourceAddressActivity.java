/*
 * Lets the user pick a pickup point by panning a map under a fixed pin, resolves that point to an
 * address, and hands the result back to MainActivity. onCreate reads the starting point and
 * address from the intent and requests the map; onMapReady centres the camera there and, each time
 * the camera stops, geocodes its target with this activity as the listener. onLocationResult keeps
 * the latest address, coordinates, city and country in fields that returnToMain copies into the
 * outgoing intent. When confirm is tapped before a usable address exists, pendingNavigation makes
 * the next geocode result finish the hand-off.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenvitor.files.AddressLookup;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.button.MaterialButton;
import com.ui.LabeledTextInputLayout;

import com.common.AppUtils;

public class ConfirmSourceAddressActivity extends BaseActivity implements OnMapReadyCallback, AddressLookup.LocationResultListener, View.OnClickListener {

    private CardView backCard;
    private CardView userLocationCard;
    private LabeledTextInputLayout noteInputLayout;
    private MaterialButton confirmButton;
    private LottieAnimationView pinAnimation;

    private TextView sourceAddressView;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private String sourceAddress = "";
    /**
     * -1000 lies outside every valid latitude and longitude, marking that no coordinate was passed
     * in.
     */
    private double sourceLat = -1000;
    private double sourceLng = -1000;

    private String stateName, countryName;
    private TextView mainSourceAddressView;
    /**
     * Set only by the confirm button when the address still has to be looked up; onLocationResult
     * checks it to continue the return.
     */
    private boolean pendingNavigation = false;

    /**
     * Copies the launching intent so its extras travel on, retargets it to MainActivity and adds
     * the chosen point. The extra keys, including the spelling souceaddress, match the keys
     * onCreate reads.
     */
    private void returnToMain()
    {
        Intent returnIntent = new Intent(getIntent());
        returnIntent.setClass(this, MainActivity.class);
        returnIntent.putExtra("sourcelat", sourceLat);
        returnIntent.putExtra("sourcelng", sourceLng);
        returnIntent.putExtra("souceaddress", sourceAddress);
        returnIntent.putExtra("stateName", stateName);
        returnIntent.putExtra("countryName", countryName);
        returnIntent.putExtra("note_to_driver", noteInputLayout.getEditText().getText().toString());
        if (pendingNavigation)
        {
            // The flag is cleared first so a further location result cannot schedule a second
            // launch; the launch waits 500 ms and then hides the loading state shown by the
            // confirm button.
            pendingNavigation = false;
            new Handler().postDelayed(() -> launchAndFinish(returnIntent), 500);
        }
        else
        {
            // Without a pending lookup no loading was shown, so the screen is left at once.
            startActivity(returnIntent);
            finish();
        }
    }

    private void launchAndFinish(Intent returnIntent)
    {
        showLoading(false, null);
        startActivity(returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_confirm_source_address);

        // findFragmentById is called on the fragment manager to find the map fragment; with no fragment the map
        // stays unset and the map callbacks never run.
        mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
        {
            mapFragment.getMapAsync(this);
        }

        sourceAddressView = (TextView) findViewById(R.id.source_address);
        mainSourceAddressView = (TextView) findViewById(R.id.main_source_address);

        backCard = (CardView) findViewById(R.id.back_cardview);
        backCard.setOnClickListener(this);

        userLocationCard = (CardView) findViewById(R.id.user_location_cardview);
        userLocationCard.setOnClickListener(this);

        noteInputLayout = (LabeledTextInputLayout) findViewById(R.id.note_text_input_layout);

        confirmButton = (MaterialButton) findViewById(R.id.button_confirm_source);
        confirmButton.setOnClickListener(this);

        pinAnimation = (LottieAnimationView) findViewById(R.id.pinLocImage);
        pinAnimation.setAnimation(R.raw.gv_lottie_pickup);
        pinAnimation.setSpeed(2);

        Intent intent = getIntent();
        // These extras may be absent; the address is then null until an address callback sets
        // it.
        sourceAddress = intent.getStringExtra("souceaddress");
        // When the extras are missing the -1000 defaults stay, and onMapReady centres the camera
        // on that point.
        sourceLat = intent.getDoubleExtra("sourcelat", -1000);
        sourceLng = intent.getDoubleExtra("sourcelng", -1000);
        countryName = intent.getStringExtra("countryName");
        countryName = intent.getStringExtra("countryName");
        stateName = intent.getStringExtra("stateName");
    }

    @Override
    public void onMapReady(GoogleMap map) {

        if(map == null) { return; }

        googleMap = map;

        int leftPadding = this.getResources().getDimensionPixelSize(R.dimen.spacing_8dp);
        int topPadding = this.getResources().getDimensionPixelSize(R.dimen.spacing_20dp);
        int rightPadding = this.getResources().getDimensionPixelSize(R.dimen.spacing_8dp);
        int bottomPadding = this.getResources().getDimensionPixelSize(R.dimen.spacing_20dp);
        googleMap.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // Each idle camera resets the pin animation to its start, undoing the halfway
                // frame set when movement began, and then asks for the address of the map centre.
                pinAnimation.setProgress(0);

                CameraPosition cameraPosition = map.getCameraPosition();
                LatLng target = cameraPosition.target;

                // The result arrives in onLocationResult, which overwrites the stored point with
                // the resolved position, so panning changes what confirm returns.
                AppUtils.geocodeLocation(
                        ConfirmSourceAddressActivity.this,
                        disposables,
                        null,
                        null,
                        target.latitude,
                        target.longitude,
                        "LOCATION_INFO",
                        null,
                        ConfirmSourceAddressActivity.this
                );
            }
        });

        // Animate the pin whenever the camera starts moving.
        googleMap.setOnCameraMoveStartedListener(reason -> animatePin(reason));

        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        if (generalFunc.checkLocationPermission(true)) {

            // Disable the my-location layer
            googleMap.setMyLocationEnabled(false);

            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            // Enable / Disable Compass icon
            googleMap.getUiSettings().setCompassEnabled(false);
            // Hide the my-location button
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Returning true consumes the marker tap, so the map does not run its default marker
            // behaviour after the info window is hidden.
            googleMap.setOnMarkerClickListener(ConfirmSourceAddressActivity::hideMarkerInfo);
        }

        LatLng sourceLocation = new LatLng(sourceLat, sourceLng);

        // Zoom 15 is also used by the location card, so tapping it restores this opening zoom
        // level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLocation, 15));
    }

    private void animatePin(int reason) {

        pinAnimation.setProgress(0.5f);
    }

    private static boolean hideMarkerInfo(Marker marker) {
      marker.hideInfoWindow();
      return true;
    }

    @Override
    public void onLocationResult(String address, double latitude, double longitude, String filterId, String city, String country, String geoJsonArea, Object userData) {

        // The part before the first comma becomes the main line and the rest the secondary one:
        // "12 Le Loi, District 1, City" gives "12 Le Loi" and "District 1, City". With no comma
        // indexOf gives -1, so the substring starts at 0 and both views show the whole address.
        sourceAddressView.setText(address.substring(address.indexOf(",") + 1).trim());
        mainSourceAddressView.setText(address.split(",")[0]);
        this.sourceAddress=address;

        this.sourceLat=latitude;
        this.sourceLng=longitude;

        // The geocoder's city is kept as stateName and passed on under that key.
        this.stateName=city;
        this.countryName=country;

        if (pendingNavigation) {
            returnToMain();
        }
    }

    @Override
    public void onClick(View viewobj) {

        if (viewobj.getId() == backCard.getId()) {
            onBackPressed();
        }
        else if (viewobj.getId() == userLocationCard.getId()) {

            // Uses the last point stored by onLocationResult, which camera-idle geocoding keeps
            // updating, so this returns to the most recently resolved location rather than
            // necessarily the one passed in.
            LatLng sourceLocation = new LatLng(sourceLat, sourceLng);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(sourceLocation)
                    .zoom(15)
                    .build();

            // If the map is not ready yet, googleMap is still null and the tap is ignored.
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
        else if (viewobj.getId() == confirmButton.getId())
        {
            // A null address, or one equal to the fixed placeholder text compared without case,
            // needs a fresh lookup at the stored point before returning; the loading state stays
            // up until launchAndFinish hides it.
            if (sourceAddress == null || "vị trí ghim".equalsIgnoreCase(sourceAddress)) {
                showLoading(true, null);
                pendingNavigation = true;
                AppUtils.geocodeLocation(
                        this,
                        disposables,
                        "",
                        "",
                        sourceLat,
                        sourceLng,
                        null,
                        null,
                        this
                );
            }
            else {
                returnToMain();
            }
        }
    }
}
