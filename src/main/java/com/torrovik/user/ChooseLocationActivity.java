/*
 * Lets the user pick a pickup point and a destination in one of three ways: typing a query that is
 * searched against a places API after a one-second pause, tapping a saved place or one of up to
 * five recent addresses, or panning a map under a fixed pin. A list pick goes straight to
 * onLocationResult when the item has coordinates. Otherwise it is geocoded through
 * AppUtils.geocodeLocation with this activity as listener, and the map's camera-idle listener
 * geocodes the pin centre the same way. Shared state decides which field a result fills, and
 * whether focus moves to the other field or the next screen opens: isDestinationMode,
 * isMapPickMode, itemSelected, and the source and destination fields, where -1000 means unset.
 * When launched with a PIN_TYPE extra, the first committed point is returned as the activity
 * result instead. Saved places arrive from a repository flowable that is subscribed in onCreate
 * and disposed in onDestroy.
 */
package com.torrovik.user;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.zenvitor.files.AddressLookup;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.model.GVPlaceItem;
import com.model.response.GVPlaceResponse;

import com.data.SavedPlacesRepository;
import com.data.SavedPlace;

import com.network.ApiClient;

import com.adapter.files.PlaceAdapter;
import com.adapter.files.SavedPlacesAdapter;

import com.common.AppUtils;
import com.torrovik.common.config.LabelStrings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the map callback, the geocoding result listener and the click listener for both list
 * adapters, so every selection path calls back into this one instance and its shared fields.
 */
public class ChooseLocationActivity extends BaseActivity implements OnMapReadyCallback, AddressLookup.LocationResultListener, PlaceAdapter.PlaceClickListener, SavedPlacesAdapter.SavedPlacesListener {

    /**
     * Returning true tells the map the marker click was consumed, so its default handling of
     * centring on the marker and showing the info window does not run.
     */
    private static boolean hideMarkerInfo(Marker marker) {
        marker.hideInfoWindow();
        return true;
    }

    /**
     * Backing list for the search adapter; searchPlaces refills it on a successful response, and
     * each field's focus handler empties it when that field gains focus.
     */
    private final List<GVPlaceItem> placesSearchResults = new ArrayList<>();
    /**
     * Filled once by loadOldAddresses from at most five stored slots; the text watchers show the
     * recent-address section again only when this list is non-empty.
     */
    private final List<GVPlaceItem> oldAddresses = new ArrayList<>();
    /**
     * Mirror of the repository's saved places, replaced wholesale by updateSavedPlaces; search
     * results are matched against it, and onLocationResult writes fresh coordinates back into
     * matching entries.
     */
    private final List<SavedPlace> savedPlaces = new ArrayList<>();

    @BindView(R.id.mDestinationEditText)
    EditText mDestinationEditText;
    @BindView(R.id.mSourceEditText)
    EditText mSourceEditText;
    @BindView(R.id.mClearDestinationTextImageView)
    ImageView mClearDestinationTextImageView;
    @BindView(R.id.mClearSourceTextImageView)
    ImageView mClearSourceTextImageView;
    @BindView(R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.mPinLocImage)
    LottieAnimationView mPinLocImage;
    @BindView(R.id.mPlacesSearchRecyclerView)
    RecyclerView mPlacesSearchRecyclerView;
    @BindView(R.id.mAddPlacesLayout)
    LinearLayoutCompat mAddPlacesLayout;
    @BindView(R.id.mConfirmButton)
    MaterialButton mConfirmButton;
    @BindView(R.id.mSourceEndLayout)
    FrameLayout mSourceEndLayout;
    @BindView(R.id.mDestinationEndLayout)
    FrameLayout mDestinationEndLayout;
    @BindView(R.id.mDestinationIndicator)
    CircularProgressIndicator mDestinationIndicator;
    @BindView(R.id.mSourceIndicator)
    CircularProgressIndicator mSourceIndicator;
    @BindView(R.id.mSavedPlacesRecyclerView)
    RecyclerView mSavedPlacesRecyclerView;
    @BindView(R.id.mSavedPlacesLayout)
    LinearLayout mSavedPlacesLayout;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    FusedLocationProviderClient fusedLocationClient;
    @BindView(R.id.userLocCardView)
    CardView userLocCardView;
    /**
     * Last point the camera settled on or the last resolved result; the pending-pin paths in the
     * focus handlers and the confirm button geocode this point.
     */
    LatLng currentLatLng;
    private GeneralFunctions generalFunc;
    /**
     * Debounce for typing: onTextChanged cancels the pending timer and afterTextChanged schedules
     * a new one, so a search fires only after 1000 ms without further edits.
     */
    private Timer searchTimer;
    /**
     * Filled from the distance and time arguments of onLocationResult, and forwarded by
     * openConfirmNext only when non-empty.
     */
    String stateName = "";
    String countryName = "";
    /**
     * True once the user commits a choice by a list tap or the second confirm tap; cleared on
     * entering map pick mode and whenever the camera starts moving. It is required before focus
     * moves on or the next screen opens.
     */
    boolean itemSelected = false;
    private PlaceAdapter placesSearchAdapter;
    private SavedPlacesAdapter savedPlacesAdapter;
    /**
     * While true, a new search first clears the shared disposables container, dropping the request
     * still in flight.
     */
    private boolean isSearching = false;
    private String userId = "";
    private String sourceAddress = "";
    /**
     * -1000 marks an unset coordinate; it lies outside every valid latitude and longitude, and the
     * camera code checks for it before moving.
     */
    private double sourceLat = -1000;
    private double sourceLng = -1000;
    private String destinationAddress = "";
    private double destinationLat = -1000;
    private double destinationLng = -1000;
    /**
     * onLocationResult sets this to false before writing an address into a field, so the next
     * afterTextChanged skips scheduling a search and flips it back to true; exactly one text
     * change is skipped each time.
     */
    private boolean ignoreTextChange = true;
    /**
     * Selects the field a result fills: true for destination, which gets focus at start, and false
     * once the source field gains focus.
     */
    private boolean isDestinationMode = true;
    private boolean isMapPickMode = false; // save instant state of choose on map
    /**
     * Chooses the next screen in openConfirmNext: ConfirmSourceAddressActivity until a result
     * lands in the source branch of onLocationResult, and MainActivity after that.
     */
    private boolean isSourceConfirmFlow = true;
    private SavedPlacesRepository placesDatabase;
    private io.reactivex.disposables.Disposable savedPlacesDisposable;
    boolean isPendingPinResolve= false; // to track if user opened pick on map before pick pin location is resolved
    /**
     * PIN_TYPE extra of SearchActivity, which opens this screen to pick one delivery point and reads
     * it back from the result (address, lat, lng); null when the main screen opened it.
     */
    private String pinType = null;

    /**
     * Click handler for the source clear icon; emptying the text runs the watcher's deletion
     * branch, which brings back the saved and recent lists.
     */
    private void clearSourceText(View view) {
        mSourceEditText.setText("");
    }

    /**
     * Opens the add-place screen seeded with the current source coordinates, which are still -1000
     * when no start point was passed in.
     */
    private void openAddPlace(View view) {
        Intent intent = new Intent(this, AddOrEditUserPlaceActivity.class);
        intent.putExtra("input_direction_lat", sourceLat);
        intent.putExtra("input_direction_lon", sourceLng);
        startActivity(intent);
    }

    /**
     * A slot counts only when its stored address is non-empty. Its lat and lng strings go through
     * Double.parseDouble, which throws if they are not numeric.
     */
    private void loadOldAddresses() {
        for (int i = 1; i <= 5; i++) {
            String oldAddress = GeneralFunctions.getJsonValue("address" + i, userId);
            if (!oldAddress.equals("")) {
                GVPlaceItem gvPlace = new GVPlaceItem();
                gvPlace.setDescription(oldAddress);
                // The main text is the part before the first comma, e.g. "A, B, C" gives "A"; an
                // address without a comma is used whole.
                gvPlace.setMainText(oldAddress.split(",")[0]);
                gvPlace.setLocLat(Double.parseDouble(GeneralFunctions.getJsonValue("latAddress" + i, userId)));
                gvPlace.setLocLng(Double.parseDouble(GeneralFunctions.getJsonValue("longAddress" + i, userId)));
                oldAddresses.add(gvPlace);
            }
        }
        if (oldAddresses.isEmpty()) {
            findViewById(R.id.old_addresses).setVisibility(View.GONE);
        } else {
            findViewById(R.id.old_addresses).setVisibility(View.VISIBLE);

            RecyclerView placesRecyclerView = findViewById(R.id.old_addresses_list);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setSmoothScrollbarEnabled(false);
            placesRecyclerView.setLayoutManager(linearLayoutManager);
            // The activity is the click listener, so tapping a recent address goes through
            // onPlaceSelected just like a search result.
            PlaceAdapter placeAdapter = new PlaceAdapter(this, oldAddresses, this, 2);
            placesRecyclerView.setAdapter(placeAdapter);
            placesRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Called from the debounce timer's background thread. It sends the query with the current
     * source coordinates and rebuilds the result list when the response arrives on the main
     * thread.
     */
    private void searchPlaces(String constraint) {
        // A search still in flight is dropped by clearing the shared disposables container, which
        // the geocode calls in this activity are also given.
        if (isSearching) {
            disposables.clear();
        }
        util.log.Logger.debug("Google place server key: %s", "****");

        String searchText;
        // UTF-8 is a charset every Java runtime must support, so the catch branch only logs and
        // skips the search.
        try {
            searchText = URLEncoder.encode(constraint, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        isSearching = true;
        // Coordinates are sent as strings via string concatenation, so an unset source goes out as
        // "-1000.0".
        disposables.add(ApiClient.create(generalFunc.getLabel("https://maps.example/", "LBL_PLACE_API"))
                .search(generalFunc.getLabel("https://maps.example/", "LBL_PLACE_API_KEY"), searchText, sourceLat + "", sourceLng + "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new com.network.ApiSubscriber<GVPlaceResponse>() {

                    // Switches both fields to the spinner state before the request is sent; the
                    // switch is posted to the UI thread.
                    @Override
                    protected void onStart() {
                        runOnUiThread(this::showLoading);
                        super.onStart();
                    }

                    private void showLoading() {
                        mClearSourceTextImageView.setVisibility(View.GONE);
                        mClearDestinationTextImageView.setVisibility(View.GONE);
                        mDestinationIndicator.setVisibility(View.VISIBLE);
                        mSourceIndicator.setVisibility(View.VISIBLE);
                    }

                    private void showIdleState() {
                        mClearSourceTextImageView.setVisibility(View.VISIBLE);
                        mClearDestinationTextImageView.setVisibility(View.VISIBLE);
                        mDestinationIndicator.setVisibility(View.GONE);
                        mSourceIndicator.setVisibility(View.GONE);
                    }

                    // Restores the idle icons, then replaces the results only for a 200 code with
                    // a non-empty list. Any other response hides the list but leaves the earlier
                    // results in placesSearchResults.
                    @Override
                    public void onNext(GVPlaceResponse response) {
                        isSearching = false;
                        mClearSourceTextImageView.setVisibility(View.VISIBLE);
                        mClearDestinationTextImageView.setVisibility(View.VISIBLE);
                        mDestinationIndicator.setVisibility(View.GONE);
                        mSourceIndicator.setVisibility(View.GONE);

                        if (response != null && response.getCode() == 200 && response.getData() != null && response.getData().size() > 0) {
                            placesSearchResults.clear();
                            placesSearchAdapter.clear();
                            mPlacesSearchRecyclerView.setVisibility(View.VISIBLE);

                            // Each result is compared with every saved place by place id or by
                            // exact address text. A match marks it saved, and if the saved entry
                            // has a non-empty name, that name becomes the main text; a later match
                            // overwrites an earlier one.
                            for (GVPlaceItem place : response.getData()) {
                                for (SavedPlace savedPlace : savedPlaces) {
                                    if (savedPlace.getPlaceId().equals(place.getPlaceId()) || savedPlace.getAddress().equals(place.getDescription())) {
                                        place.setSaved(true);
                                        if(!savedPlace.getName().isEmpty()){
                                            place.setMainText(savedPlace.getName());
                                        }
                                    }
                                }
                                placesSearchResults.add(place);
                                // The adapter is notified per item as it is appended, after
                                // clear emptied it.
                                placesSearchAdapter.notifyItemChanged(placesSearchResults.indexOf(place));
                            }
                        } else {
                            mPlacesSearchRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    // Only the idle icons are restored and isSearching reset; the list keeps
                    // whatever it showed before.
                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(this::showIdleState);
                        isSearching = false;
                    }

                    @Override
                    public void onComplete() {
                    }

                }));
    }

    /**
     * Centres the map at zoom 15 on the source coordinates held in the fields, not on a new device
     * fix.
     */
    private void moveToUserLocation(View view) {
        LatLng latLng = new LatLng(sourceLat, sourceLng);
        // If the map is not ready yet, googleMap is still null and the tap is ignored.
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build()));
        }
    }

    /**
     * Runs on the main thread for each emission of the repository flowable and replaces the whole
     * list, so deletions in the repository also disappear here.
     */
    private void updateSavedPlaces(List<SavedPlace> savedPlaces) {
        this.savedPlaces.clear();
        savedPlacesAdapter.clearItems();
        this.savedPlaces.addAll(savedPlaces);
        savedPlacesAdapter.notifyItemRangeChanged(0, savedPlaces.size());
    }

    /**
     * The clear icon and end layout show only while the field is focused and has text. Losing
     * focus hides the keyboard, and gaining it switches to the list in source mode.
     */
    private void onSourceFocusChanged(View view, boolean focus) {
        mSourceEndLayout.setVisibility(focus && mSourceEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        mClearSourceTextImageView.setVisibility(focus && mSourceEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        if (!focus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // When the destination still holds the unresolved pin label "Vị trí ghim", that point
            // is geocoded first: focus goes back to the destination, isPendingPinResolve is set,
            // and onLocationResult later moves focus over to the source. The early return leaves
            // the mode and isMapPickMode as they were.
            if (currentLatLng != null && destinationAddress.equalsIgnoreCase("Vị trí ghim")) {
                isPendingPinResolve = true;
                mDestinationEditText.requestFocus();
                showLoading(true, null);
                AppUtils.geocodeLocation(ChooseLocationActivity.this, disposables,
                        "", "",
                        currentLatLng.latitude, currentLatLng.longitude, null, null,
                        this);
                return;
            }

            // Switches the pin animation to pickup, shows the list over a white background and
            // hides the map, then empties the old search results.
            mPinLocImage.setAnimation(R.raw.gv_lottie_pickup);
            findViewById(R.id.list_destinations_view).setVisibility(View.VISIBLE);
            findViewById(R.id.map_view).setVisibility(View.GONE);
            findViewById(R.id.content_view).setBackgroundResource(R.color.white);
            placesSearchResults.clear();
            if (placesSearchAdapter != null) {
                placesSearchAdapter.notifyDataSetChanged();
            }

            mConfirmButton.setText(R.string.select_pickup_in_map);
            mConfirmButton.setTag("source");
            isDestinationMode = false;
        }
        // Losing focus sets isMapPickMode to true, which makes openConfirmNext return early until
        // the confirm button's commit branch or onBackPressed sets it back to false.
        isMapPickMode = !focus;
    }

    /**
     * Mirrors onSourceFocusChanged for the destination, except that isMapPickMode changes only on
     * gaining focus, after the pending-pin check, where it becomes false.
     */
    private void onDestinationFocusChanged(View view, boolean focus) {
        mDestinationEndLayout.setVisibility(focus && mDestinationEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        mClearDestinationTextImageView.setVisibility(focus && mDestinationEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        if (!focus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // Same pending-pin rule as the source handler, with the roles swapped: an unresolved
            // source label is geocoded first and focus returns to the source field.
            if (currentLatLng != null && sourceAddress.equalsIgnoreCase("Vị trí ghim")) {
                isPendingPinResolve = true;
                mSourceEditText.requestFocus();
                showLoading(true, null);
                AppUtils.geocodeLocation(ChooseLocationActivity.this, disposables,
                        "", "",
                        currentLatLng.latitude, currentLatLng.longitude, null, null,
                        this);
                return;
            }
            isMapPickMode = !focus;
            mPinLocImage.setAnimation(R.raw.gv_lottie_destination);
            findViewById(R.id.list_destinations_view).setVisibility(View.VISIBLE);
            findViewById(R.id.map_view).setVisibility(View.GONE);
            findViewById(R.id.content_view).setBackgroundResource(R.color.white);
            placesSearchResults.clear();
            if (placesSearchAdapter != null) {
                placesSearchAdapter.notifyDataSetChanged();
            }

            mConfirmButton.setText(R.string.select_destination_in_map);
            mConfirmButton.setTag("destination");
            isDestinationMode = true;
        }
    }

    /**
     * Click handler for the destination clear icon; the emptied text runs the watcher's deletion
     * branch.
     */
    private void clearDestinationText(View view) {
        mDestinationEditText.setText("");
    }

    /**
     * Does nothing in map pick mode. Otherwise it passes both points to the next screen, along
     * with the car type and reserver flag copied from this activity's own intent, and the state
     * and country names when they are known.
     */
    void openConfirmNext() {
        if (isMapPickMode) {
            return;
        }
        Class<?> cls = (isSourceConfirmFlow) ? ConfirmSourceAddressActivity.class : MainActivity.class;
        Intent intent = new Intent(this, cls);
        intent.putExtra("input_direction", "go");

        intent.putExtra("sourcelat", sourceLat);
        intent.putExtra("sourcelng", sourceLng);
        intent.putExtra("souceaddress", sourceAddress);
        intent.putExtra("deslat", destinationLat);
        intent.putExtra("deslng", destinationLng);
        intent.putExtra("desaddress", destinationAddress);
        intent.putExtra("cartype", getIntent().getStringExtra("cartype"));

        intent.putExtra("reserver", getIntent().getBooleanExtra("reserver", false));
        if (!TextUtils.isEmpty(stateName)) {
            intent.putExtra("stateName", stateName);
        }
        if (!TextUtils.isEmpty(countryName)) {
            intent.putExtra("countryName", countryName);
        }
        startActivity(intent);
    }

    @Override
    public void onSavedPlaceEdit(SavedPlace place) {
        Intent intent = new Intent(this, AddOrEditUserPlaceActivity.class);
        intent.putExtra("EXTRA_SAVED_ID", place.getId());
        startActivity(intent);
    }

    @Override
    public void onSavedPlaceSelected(SavedPlace place) {
        GVPlaceItem item = new GVPlaceItem();
        item.setPlaceId(place.getPlaceId());
        item.setDescription(place.getAddress());
        item.setLocLat(place.getLatitude());
        item.setLocLng(place.getLongitude());
        item.setMainText(place.getName());
        onPlaceSelected(item);
    }

    @Override
    public void onPlaceSelected(GVPlaceItem place) {
        itemSelected = true;
        if (place == null) {
            return;
        }

        // An item without both coordinates is always geocoded, whatever the mode.
        if (place.getLocLat() == null || place.getLocLng() == null) {
            getLocationByAddress2(place.getDescription(), place.getPlaceId());
            return;
        }

        String district = "";
        String city = "";

        // The last two comma-separated parts become city and district, e.g. "A, B, C" gives city "
        // C" and district " B", each keeping the leading space left by split.
        String[] address = place.getDescription().split(",");
        if (address.length > 0) {
            city = address[address.length - 1];
            if (address.length > 1) {
                district = address[address.length - 2];
            }
        }

        // District goes in as the distance argument and city as the time argument, which
        // onLocationResult stores as stateName and countryName.
        if (isDestinationMode) {
            if (place.getLocLat() != null && place.getLocLng() != null) {
                onLocationResult(place.getDescription(), place.getLocLat(), place.getLocLng(), null, district, city, null, null);
            } else {
                getLocationByAddress2(place.getDescription(), place.getPlaceId());
            }
        } else {
            // In source mode the item's own coordinates are used only when both parts are
            // non-empty. "A, B" qualifies, while "A" or "A," leaves district empty, so the
            // description is geocoded instead.
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                if (place.getLocLat() != null && place.getLocLng() != null) {
                    onLocationResult(place.getDescription(), place.getLocLat(), place.getLocLng(), null, district, city, null, null);
                    return;
                }
            }
            getLocationByAddress2(place.getDescription(), place.getPlaceId());
        }
    }

    @Override
    public void onBackPressed() {
        if (isMapPickMode) {
            isMapPickMode = false;
            mDestinationEditText.clearFocus();
            mSourceEditText.clearFocus();
            findViewById(R.id.content_view).requestFocus();
            findViewById(R.id.list_destinations_view).setVisibility(View.VISIBLE);
            findViewById(R.id.map_view).setVisibility(View.GONE);
            findViewById(R.id.content_view).setBackgroundResource(R.color.white);
            mConfirmButton.setText(R.string.select_destination_in_map);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);
        ButterKnife.bind(this);

        mPinLocImage.setAnimation(R.raw.gv_lottie_destination);
        mPinLocImage.setSpeed(2f);

        // From the main screen the start point arrives as doubles in this bundle. Otherwise the
        // INIT_LOC_* strings are parsed, and an empty or missing value becomes -1000; a
        // non-numeric value makes parseDouble throw.
        Bundle bn = getIntent().getBundleExtra("bundle_direct_from_main");
        pinType = getIntent().getStringExtra("PIN_TYPE");
        if (bn == null) {
            // SearchActivity passes the start point as INIT_LOC_* extras instead of that bundle.
            bn = new Bundle();
            String initLat = getIntent().getStringExtra("INIT_LOC_LAT");
            String initLng = getIntent().getStringExtra("INIT_LOC_LNG");
            bn.putDouble("input_direction_lat", TextUtils.isEmpty(initLat) ? -1000 : Double.parseDouble(initLat));
            bn.putDouble("input_direction_lon", TextUtils.isEmpty(initLng) ? -1000 : Double.parseDouble(initLng));
            bn.putString("input_direction_text", getIntent().getStringExtra("INIT_LOC_ADDRESS"));
        }
        sourceLat = bn.getDouble("input_direction_lat", -1000);
        sourceLng = bn.getDouble("input_direction_lon", -1000);
        sourceAddress = bn.getString("input_direction_text", "");
        // currentLatLng is built from the start point even when it is the unset -1000 pair.
        currentLatLng = new LatLng(sourceLat, sourceLng);

        if (!sourceAddress.isEmpty()) {
            // This runs before the watchers are attached further down, so the prefill schedules no
            // search.
            mSourceEditText.setText(sourceAddress);
        }

        placesDatabase = SavedPlacesRepository.getInstance(getApplicationContext());

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady arrives later; until then googleMap is null and moveToUserLocation
            // ignores taps.
            mapFragment.getMapAsync(this);
        }
        isMapPickMode = false;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        userLocCardView.setOnClickListener(view -> moveToUserLocation(view));

        // The first tap enters map pick mode: it hides the list, shows the map, and moves the
        // camera to the active field's point if that point is set. The second tap commits the
        // point under the pin.
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isMapPickMode) {
                    itemSelected = false;
                    isMapPickMode = true;
                    mDestinationEditText.clearFocus();
                    mSourceEditText.clearFocus();
                    findViewById(R.id.content_view).requestFocus();
                    findViewById(R.id.list_destinations_view).setVisibility(View.GONE);
                    findViewById(R.id.map_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.content_view).setBackgroundResource(R.color.transparent);

                    // The camera moves only when the active field's coordinates differ from -1000;
                    // otherwise the map stays where it was.
                    if (isDestinationMode && destinationLat != -1000 && destinationLng != -1000) {
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(destinationLat, destinationLng))
                                .zoom(15)
                                .build()));
                    } else if (!isDestinationMode && sourceLat != -1000 && sourceLng != -1000) {
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(sourceLat, sourceLng))
                                .zoom(15)
                                .build()));
                    }

                    mConfirmButton.setText(R.string.confirm);
                } else {
                    // Commit: marking the choice made lets the onLocationResult that follows move
                    // focus or open the next screen.
                    itemSelected = true;
                    isMapPickMode = false;
                    // If pin address is not resolved then resolve and dont move focus
                    if (currentLatLng != null && (!isDestinationMode && sourceAddress.equalsIgnoreCase("Vị trí ghim")
                            || (isDestinationMode && destinationAddress.equalsIgnoreCase("Vị trí ghim")))) {
                        // With this activity as listener, the pin address reaches
                        // onLocationResult, which continues the flow because itemSelected is now
                        // true.
                        showLoading(true, null);
                        AppUtils.geocodeLocation(ChooseLocationActivity.this, disposables,
                                "", "",
                                currentLatLng.latitude, currentLatLng.longitude, null, null,
                                ChooseLocationActivity.this);
                    } else if (pinType != null) {
                        // One point was asked for, and the address under the pin is already known.
                        returnPickedPoint(isDestinationMode ? destinationAddress : sourceAddress,
                                isDestinationMode ? destinationLat : sourceLat,
                                isDestinationMode ? destinationLng : sourceLng);
                    } else if (!mSourceEditText.hasFocus() && isDestinationMode) {
                        // Destination side of the commit: an empty source gets focus, and a filled
                        // source opens the next screen.
                        if (mDestinationEditText.hasFocus() || isDestinationMode) {
                            if (mSourceEditText.getText() == null || mSourceEditText.getText().toString().isEmpty()) {
                                if (!isMapPickMode && itemSelected) {
                                    mSourceEditText.requestFocus();
                                }
                                mSourceEditText.setText("");
                            } else if (!isMapPickMode && itemSelected) {
                                openConfirmNext();
                            }
                        }
                    } else if (mDestinationEditText.getText() == null || mDestinationEditText.getText().toString().isEmpty()) {
                        // Source side of the commit: reached with an empty destination, which then
                        // gets focus; with a filled destination, the next branch opens the next
                        // screen.
                        if (!isMapPickMode && itemSelected) {
                            mDestinationEditText.requestFocus();
                        }
                        mDestinationEditText.setText("");
                    } else if (itemSelected) {
                        openConfirmNext();
                    }
                }
            }
        });
        mPlacesSearchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPlacesSearchRecyclerView.setHasFixedSize(true);
        placesSearchAdapter = new PlaceAdapter(this, placesSearchResults, this, 1);
        mPlacesSearchRecyclerView.setAdapter(placesSearchAdapter);

        mSavedPlacesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        savedPlacesAdapter = new SavedPlacesAdapter(this, savedPlaces, this);
        mSavedPlacesRecyclerView.setNestedScrollingEnabled(false);
        mSavedPlacesRecyclerView.setAdapter(savedPlacesAdapter);

        // Repository emissions are read on the io scheduler and applied on the main thread by
        // updateSavedPlaces; the subscription is kept so onDestroy can dispose it.
        savedPlacesDisposable = placesDatabase.savedPlacesFlowable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateSavedPlaces);


        mSourceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // i2 is the number of inserted characters. Any insertion shows the search list in
            // place of the saved and recent lists, and a pure deletion brings those lists back
            // even when text remains, e.g. deleting one letter of "abcdef". Any pending search
            // timer is cancelled either way.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (i2 > 0) {
                    if (mSourceEditText.hasFocus()) {
                        mSourceEndLayout.setVisibility(View.VISIBLE);
                        mClearSourceTextImageView.setVisibility(View.VISIBLE);
                        mSourceIndicator.setVisibility(View.GONE);
                    }
                    findViewById(R.id.old_addresses).setVisibility(View.GONE);
                    mSavedPlacesLayout.setVisibility(View.GONE);
                    mPlacesSearchRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mSourceEndLayout.setVisibility(View.GONE);
                    findViewById(R.id.old_addresses).setVisibility(oldAddresses.isEmpty() ? View.GONE : View.VISIBLE);
                    mSavedPlacesLayout.setVisibility(View.VISIBLE);
                    mPlacesSearchRecyclerView.setVisibility(View.GONE);
                }
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable text) {
                if (ignoreTextChange == false) {
                    ignoreTextChange = true;
                    return;
                }
                if (mSourceEditText.getTag() != null) {
                    return;
                }
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Queries of five characters or fewer only clear the adapter, e.g. "hello"
                        // clears while "hello!" searches; the clear is posted to the UI thread
                        // because run executes on the timer thread.
                        if (TextUtils.isEmpty(text) || text.toString().length() <= 5) {
                            runOnUiThread(() -> placesSearchAdapter.clear());
                        } else {
                            searchPlaces(text.toString());
                        }
                    }
                }, 1000);
            }
        });
        mSourceEditText.setOnFocusChangeListener((view, b) -> onSourceFocusChanged(view, b));
        // Same debounce and list switching as the source watcher, except that the deletion branch
        // also hides the destination clear icon.
        mDestinationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (i2 > 0) {
                    if (mDestinationEditText.hasFocus()) {
                        mDestinationEndLayout.setVisibility(View.VISIBLE);
                        mClearDestinationTextImageView.setVisibility(View.VISIBLE);
                        mDestinationIndicator.setVisibility(View.GONE);
                    }
                    findViewById(R.id.old_addresses).setVisibility(View.GONE);
                    mSavedPlacesLayout.setVisibility(View.GONE);
                    mPlacesSearchRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mDestinationEndLayout.setVisibility(View.GONE);
                    mClearDestinationTextImageView.setVisibility(View.GONE);
                    findViewById(R.id.old_addresses).setVisibility(oldAddresses.isEmpty() ? View.GONE : View.VISIBLE);
                    mSavedPlacesLayout.setVisibility(View.VISIBLE);
                    mPlacesSearchRecyclerView.setVisibility(View.GONE);
                }
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable text) {
                if (ignoreTextChange == false) {
                    ignoreTextChange = true;
                    return;
                }
                if (mDestinationEditText.getTag() != null) {
                    return;
                }
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(text.toString()) || text.toString().length() <= 5) {
                            runOnUiThread(() -> placesSearchAdapter.clear());
                        } else {
                            searchPlaces(text.toString());
                        }
                    }
                }, 1000);
            }
        });
        mDestinationEditText.setHint(LabelStrings.getInstance().destLocation);
        mDestinationEditText.setOnFocusChangeListener((view, b) -> onDestinationFocusChanged(view, b));
        // The destination starts focused, matching the initial isDestinationMode of true.
        mDestinationEditText.requestFocus();

        generalFunc = new GeneralFunctions(this);

        // userId is passed to GeneralFunctions.getJsonValue when loadOldAddresses reads the stored
        // recent addresses.
        userId = generalFunc.retrieveValue("User_Profile");

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_location, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the saved-places stream so updateSavedPlaces is not called after the views are
        // gone.
        if (savedPlacesDisposable != null) {
            savedPlacesDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if (map == null) {
            return;
        }
        googleMap = map;
        // Padding from the spacing_16dp and spacing_60dp dimensions moves the camera target, and
        // so the point geocoded under the pin, to the centre of the padded area.
        googleMap.setPadding(
                getResources().getDimensionPixelSize(R.dimen.spacing_16dp),
                getResources().getDimensionPixelSize(R.dimen.spacing_60dp),
                getResources().getDimensionPixelSize(R.dimen.spacing_16dp),
                getResources().getDimensionPixelSize(R.dimen.spacing_60dp)
        );

        // A passed address with set coordinates centres the map at once. Otherwise the last known
        // location is used when either location permission is held, and a null location leaves the
        // camera unmoved.
        if (!TextUtils.isEmpty(sourceAddress) && sourceLat != -1000 && sourceLng != -1000) {
            // Location was already selected
            LatLng latLng = new LatLng(sourceLat, sourceLng);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
        } else {
            // Location was not selected. fetch current location
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(@Nullable Location userLocation) {
                        if (userLocation == null) {
                            return;
                        }
                        LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15.0f));
                    }
                });
            }
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }
        });

        // Every time the camera stops, including after programmatic moves, the target becomes
        // currentLatLng and is reverse-geocoded with "LOCATION_INFO". The resulting
        // onLocationResult writes the pin address into the active field.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mPinLocImage.setProgress(0);
                LatLng latLng = map.getCameraPosition().target;
                currentLatLng = latLng;
                AppUtils.geocodeLocation(ChooseLocationActivity.this, disposables, null,
                        null, latLng.latitude, latLng.longitude, "LOCATION_INFO",
                        null, ChooseLocationActivity.this);
            }
        });
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Any camera move clears itemSelected, so the idle geocode result fills the field
                // without moving focus or opening the next screen; the pin animation is held at
                // its midpoint while moving.
                itemSelected = false;
                mPinLocImage.setProgress(0.5f);
            }
        });
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // The checkLocationPermission(true) result gates the extra UI settings and the marker
        // click handler.
        if (generalFunc.checkLocationPermission(true) == true) {
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.setOnMarkerClickListener((Marker marker) -> hideMarkerInfo(marker));
        }
        // Recent addresses, the clear icons and the add-place row are wired only here, after the
        // map is ready.
        loadOldAddresses();
        mClearDestinationTextImageView.setOnClickListener(view -> clearDestinationText(view));
        mClearSourceTextImageView.setOnClickListener(view -> clearSourceText(view));
        mAddPlacesLayout.setOnClickListener(view -> openAddPlace(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (!isMapPickMode) {
            if (item.getItemId() == R.id.menu_choose_on_map) {
                itemSelected = false;
                isMapPickMode = true;
                mDestinationEditText.clearFocus();
                mSourceEditText.clearFocus();
                findViewById(R.id.content_view).requestFocus();
                findViewById(R.id.list_destinations_view).setVisibility(View.GONE);
                findViewById(R.id.map_view).setVisibility(View.VISIBLE);
                findViewById(R.id.content_view).setBackgroundResource(R.color.transparent);
                mConfirmButton.setText(R.string.confirm);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Geocodes the address and place id for whichever field has focus, tagged "source" or
     * "destination". With neither field focused, nothing is requested and the pick has no effect.
     */
    void getLocationByAddress2(final String address, final String placeId) {
        util.log.Logger.debug("getLocationByAddress() called (address: %s)", address);
        if (mSourceEditText.hasFocus()) {
            AppUtils.geocodeLocation(this, disposables, address,
                    placeId, 0.0, 0.0, "source", null, this);
        } else if (mDestinationEditText.hasFocus()) {
            AppUtils.geocodeLocation(this, disposables, address,
                    placeId, 0.0, 0.0, "destination", null, this);
        }
    }

    @Override
    public void onLocationResult(String address, double latitude, double longitude,
                                   String duration, String distance, String time, String resultCode, Object object) {
        ignoreTextChange = false;
        stateName = distance;
        countryName = time;
        currentLatLng = new LatLng(latitude, longitude);

        for (SavedPlace item : savedPlaces) {
            if (address.equals(item.getAddress())) {
                item.setLatitude(latitude);
                item.setLongitude(longitude);
                placesDatabase.savePlace(item);
            }
        }
        // A single-point pick (PIN_TYPE) ends as soon as the user has chosen the point.
        if (pinType != null && itemSelected) {
            returnPickedPoint(address, latitude, longitude);
            return;
        }
        // With the source field unfocused in destination mode, the result fills the destination.
        // An empty source then gets focus and a filled source opens the next screen, both only
        // outside map pick mode after a committed choice.
        if (!mSourceEditText.hasFocus() && isDestinationMode) {
            if (mDestinationEditText.hasFocus() || isDestinationMode) {
                destinationLat = latitude;
                destinationLng = longitude;
                destinationAddress = address;
                mDestinationEditText.setText(address);
                if (mSourceEditText.getText() == null || mSourceEditText.getText().toString().isEmpty()) {
                    if (!isMapPickMode && itemSelected) {
                        mSourceEditText.requestFocus();
                    }
                    mSourceEditText.setText("");
                } else if (!isMapPickMode && itemSelected) {
                    openConfirmNext();
                }
            }
        } else {
            // Every other case fills the source and switches openConfirmNext to MainActivity. An
            // empty destination then gets focus after a committed choice, and a filled one opens
            // the next screen, which itself returns early in map pick mode.
            isSourceConfirmFlow = false;
            sourceAddress = address;
            sourceLat = latitude;
            sourceLng = longitude;
            mSourceEditText.setText(address);
            if (mDestinationEditText.getText() == null || mDestinationEditText.getText().toString().isEmpty()) {
                if (!isMapPickMode && itemSelected) {
                    mDestinationEditText.requestFocus();
                }
                mDestinationEditText.setText("");
            } else if (itemSelected) {
                openConfirmNext();
            }
        }
        if(isPendingPinResolve) {
            // resolved pin address but still focus is on other field
            // now focus is on the pin addressed field and move focus to other field
            if (mSourceEditText.hasFocus() || !isDestinationMode) {
                mDestinationEditText.requestFocus();
            } else if (mDestinationEditText.hasFocus() || isDestinationMode) {
                mSourceEditText.requestFocus();
            }
            isPendingPinResolve = false;
        }
        // The loading state ends here for every result that is not returned early; the PIN_TYPE
        // return hides it in returnPickedPoint.
        showLoading(false, null);
    }

    @Override
    public void onPlaceSaveRequested(GVPlaceItem place) {
        if (!place.isSaved()) {
            SavedPlace item = new SavedPlace("", place.getDescription(), place.getPlaceId(), place.getLocLat(), place.getLocLng());
            place.setSaved(true);
            placesSearchAdapter.notifyItemChanged(placesSearchResults.indexOf(place));
            placesDatabase.savePlace(item);
        }
    }

    /** Hands the picked point back to SearchActivity, which reads address, lat and lng. */
    private void returnPickedPoint(String address, double latitude, double longitude) {
        showLoading(false, null);
        Intent data = new Intent();
        data.putExtra("address", address);
        data.putExtra("lat", latitude);
        data.putExtra("lng", longitude);
        // The lat and lng extras are doubles, so a side that was never set comes back as -1000.
        setResult(RESULT_OK, data);
        finish();
    }
}
