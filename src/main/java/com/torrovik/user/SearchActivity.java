/*
 * Lets the user choose a source or destination location by typing a search, tapping a saved
 * profile address, or picking on a map, and passes the choice back to the calling screen through
 * setResult. Typing in either field is debounced by a Timer and, at six or more characters, sent
 * to a place-search API whose results fill one RecyclerView shared by both fields. Tapping a
 * result either returns its own coordinates or sends it through geocoding, which ends in
 * onLocationResult. Which endpoint is being edited is decided by field focus at each step. The
 * request type switches between two results: a single address with numeric lat/lng for deliveries,
 * or both endpoints as strings for rides.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.files.PlaceAdapter;
import com.common.AppUtils;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.AddressLookup;
import com.torrovik.common.config.LabelStrings;
import com.model.GVPlaceItem;
import com.model.response.GVPlaceResponse;
import com.network.ApiClient;
import com.ui.widgets.ellipsis.EllipsisProgress;

import util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements
        View.OnClickListener, PlaceAdapter.PlaceSelectListener,
        AddressLookup.LocationResultListener {

    /**
     * Profile value stored under User_Profile; getJsonValue reads the saved address slots and
     * their coordinates out of it by key.
     */
    public String userProfileId = "";
    Context context;
    LinearLayoutManager layoutManager;
    /**
     * Five saved-address rows, each paired by index with a headline view and a full-address view;
     * a row is hidden when its slot is empty.
     */
    RelativeLayout addressArea1Layout;
    RelativeLayout addressArea2Layout;
    RelativeLayout addressArea3Layout;
    RelativeLayout addressArea4Layout;
    RelativeLayout addressArea5Layout;

    TextView mainAddress1View;
    TextView mainAddress2View;
    TextView mainAddress3View;
    TextView mainAddress4View;
    TextView mainAddress5View;

    TextView address1View;
    TextView address2View;
    TextView address3View;
    TextView address4View;
    TextView address5View;
    ImageView locationButton;
    /**
     * Initial texts from the launching intent, used to fill the two fields and, for deliveries, as
     * the starting destination address.
     */
    String sourceAddress;
    String destinationAddress;
    /**
     * Coordinates passed in by the caller; they seed the source endpoint and are sent with every
     * place search query.
     */
    Double latitude;
    Double longitude;
    TextView chooseLabel;
    ImageView pinImage;
    /**
     * Text of the currently chosen source; with sourceLat and sourceLng it is updated by
     * saved-address picks and location results, and copied into the result intent.
     */
    String sourceAddressText;
    LinearLayout oldAddressLayout;
    EditText fromEdit;
    EditText toEdit;
    ImageView backButton;
    LinearLayout chooseByPinLayout;
    GeneralFunctions preferenceHelper;
    /**
     * From the "check" extra: 0 means the source field is being edited and any other value means
     * the destination. It picks initial focus, which field a delivery hides, and which endpoint a
     * delivery result returns.
     */
    int selectionMode;
    /**
     * Destination counterparts of the source fields; for rides they stay null until a destination
     * is chosen.
     */
    String desAddress;
    String sourceLat;
    String sourceLng;
    String desLat;
    String desLng;
    ImageView clearFromButton;
    ImageView clearToButton;
    private RecyclerView placesList;
    /**
     * Search results list handed to PlaceAdapter; handleResponse refills it and focus changes
     * empty it, each followed by notifyDataSetChanged.
     */
    private List<GVPlaceItem> placeItems = new ArrayList<>();
    PlaceAdapter placesAdapter;
    EllipsisProgress loadingProgress;
    /**
     * One timer shared by both watchers; every text change cancels what is pending, so a search
     * runs only after one second without edits.
     */
    private Timer searchTimer;
    /**
     * Region parts of the last chosen address, sent back with the result; filled from the
     * address's last two comma parts or from geocoding.
     */
    String stateName = "";
    String countryName = "";
    /** True from onCreate until onDestroy of this screen; the main screen reads it on back. */
    public static boolean isActive = false;

    /**
     * REQUEST_DELIVERY switches to single-endpoint mode; any other value follows the ride flow.
     */
    String requestType = "REQUEST_RIDE";

    /**
     * Last Editable seen by the destination watcher; its timer task reads this field when it fires
     * rather than a captured parameter.
     */
    Editable searchEditable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("Open search screen!");
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.activity_search);
        this.context = this;

        // Read before initViews, which uses it to set focus and the delivery layout.
        selectionMode = getIntent().getIntExtra("check", 0);
        preferenceHelper = new GeneralFunctions(this);

        userProfileId = preferenceHelper.retrieveValue("User_Profile");
        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            requestType = bn.getString("REQUEST_TYPE", "REQUEST_RIDE");
            // Deliveries default to an empty source text; rides default to a fixed pin label.
            sourceAddress = bn.getString("source", "REQUEST_DELIVERY".equals(requestType) ? "" : "Vị trí ghim");
            destinationAddress = bn.getString("destination");
            // getDouble returns 0.0 for an absent key.
            latitude = bn.getDouble("la");
            longitude = bn.getDouble("lo");
        }

        // Must come after the extras are read, since it writes sourceAddress and
        // destinationAddress into the fields.
        initViews();

        // The starting source is the passed text and coordinates, held as strings, the same form
        // the saved-address slots use.
        sourceAddressText = sourceAddress;
        sourceLat = latitude.toString();
        sourceLng = longitude.toString();

        // For deliveries the destination also starts at the passed coordinates, so the map chooser
        // opens there whichever endpoint is being edited.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            desAddress = destinationAddress;
            desLat = latitude.toString();
            desLng = longitude.toString();
        }

    }

    /**
     * Binds views, fills both fields without starting a search, loads up to five saved addresses,
     * attaches the debounced search watchers, and for deliveries trims the layout to the one field
     * being edited.
     */
    private void initViews() {
        placesList = findViewById(R.id.list_search);
        placesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        placesList.setLayoutManager(layoutManager);

        toEdit = findViewById(R.id.edt_destination);
        oldAddressLayout = findViewById(R.id.oldAddress);

        clearFromButton = findViewById(R.id.clear_from);
        clearToButton = findViewById(R.id.clear_to);

        loadingProgress = findViewById(R.id.loadingPlaces);
        addressArea1Layout = findViewById(R.id.addressArea1);
        addressArea2Layout = findViewById(R.id.addressArea2);
        addressArea3Layout = findViewById(R.id.addressArea3);
        addressArea4Layout = findViewById(R.id.addressArea4);
        addressArea5Layout = findViewById(R.id.addressArea5);

        mainAddress1View = findViewById(R.id.mainAddress1);
        mainAddress2View = findViewById(R.id.mainAddress2);
        mainAddress3View = findViewById(R.id.mainAddress3);
        mainAddress4View = findViewById(R.id.mainAddress4);
        mainAddress5View = findViewById(R.id.mainAddress5);

        address1View = findViewById(R.id.address1);
        address2View = findViewById(R.id.address2);
        address3View = findViewById(R.id.address3);
        address4View = findViewById(R.id.address4);
        address5View = findViewById(R.id.address5);

        backButton = findViewById(R.id.backImgView);
        backButton.setOnClickListener(this);
        locationButton = findViewById(R.id.location);
        locationButton.setVisibility(View.VISIBLE);
        locationButton.setOnClickListener(this);
        chooseLabel = findViewById(R.id.tv_choose);
        pinImage = findViewById(R.id.choosePinImg);
        fromEdit = findViewById(R.id.edt_from);

        // A non-null tag makes the watcher skip scheduling a search for text set by code;
        // resetting it to null lets typing search again. Every place that writes into either field
        // uses this set-write-reset sequence.
        fromEdit.setTag(sourceAddress);
        fromEdit.setText(sourceAddress);
        fromEdit.setTag(null);

        toEdit.setTag(destinationAddress);
        toEdit.setText(destinationAddress);
        toEdit.setTag(null);

        // These fire on both gaining and losing focus, and the handlers ignore hasFocus.
        fromEdit.setOnFocusChangeListener((v, hasFocus) -> onFromFocusChanged(v, hasFocus));

        toEdit.setOnFocusChangeListener((v, hasFocus) -> onToFocusChanged(v, hasFocus));

        // Initial focus matters beyond the cursor: saved-address picks, geocoding and location
        // results all test fromEdit.hasFocus() to choose the endpoint.
        if (selectionMode == 0) {
            fromEdit.requestFocus();
        } else {
            toEdit.requestFocus();
        }

        TextView titleTv = findViewById(R.id.titleTxt);
        titleTv.setText("Chọn vị trí");

        chooseByPinLayout = findViewById(R.id.chooseByPin);
        chooseByPinLayout.setOnClickListener(this);

        clearFromButton.setOnClickListener(this);
        clearToButton.setOnClickListener(this);

        addressArea1Layout.setOnClickListener(v -> onSavedAddress1Click(v));

        addressArea2Layout.setOnClickListener(v -> onSavedAddress2Click(v));

        addressArea3Layout.setOnClickListener(v -> onSavedAddress3Click(v));

        addressArea4Layout.setOnClickListener(v -> onSavedAddress4Click(v));

        addressArea5Layout.setOnClickListener(v -> onSavedAddress5Click(v));

        String address1 = GeneralFunctions.getJsonValue("address1", userProfileId);

        // An empty slot hides its row; otherwise the text before the first comma is the headline,
        // e.g. "12 Main St, District 1" shows "12 Main St" above the full string.
        if (address1.equals("")) {
            addressArea1Layout.setVisibility(View.GONE);
        } else {
            String[] addressSplitedArr = address1.split(",");
            mainAddress1View.setText(addressSplitedArr[0]);
            address1View.setText(address1);
        }
        //second adress
        String address2 = GeneralFunctions.getJsonValue("address2", userProfileId);

        if (address2.equals("")) {
            addressArea2Layout.setVisibility(View.GONE);
        } else {
            String[] addressSplitedArr = address2.split(",");
            mainAddress2View.setText(addressSplitedArr[0]);

            address2View.setText(address2);
        }
        //third adress
        String adress3 = GeneralFunctions.getJsonValue("address3", userProfileId);

        if (adress3.equals("")) {
            addressArea3Layout.setVisibility(View.GONE);
        } else {
            String[] addressSplitedArr = adress3.split(",");
            mainAddress3View.setText(addressSplitedArr[0]);
            address3View.setText(adress3);
        }
        //fourth adress
        String adress4 = GeneralFunctions.getJsonValue("address4", userProfileId);

        if (adress4.equals("")) {
            addressArea4Layout.setVisibility(View.GONE);
        } else {
            String[] addressSplitedArr = adress4.split(",");
            mainAddress4View.setText(addressSplitedArr[0]);
            address4View.setText(adress4);
        }
        //fifth adress
        String adress5 = GeneralFunctions.getJsonValue("address5", userProfileId);

        if (adress5.equals("")) {
            addressArea5Layout.setVisibility(View.GONE);
        } else {
            String[] addressSplitedArr = adress5.split(",");
            mainAddress5View.setText(addressSplitedArr[0]);
            address5View.setText(adress5);
        }

        // The adapter receives this activity, which implements PlaceSelectListener; taps on
        // results arrive in onPlaceSelected.
        placesAdapter = new PlaceAdapter(this,
                R.layout.view_placesearch, placeItems);
        placesList.setAdapter(placesAdapter);

        fromEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // count is the number of characters inserted by this change, so typing shows the
                // results list, while a deletion (count 0) switches back to the saved addresses
                // even if text remains.
                if (count > 0) {
                    clearFromButton.setVisibility(View.VISIBLE);
                    oldAddressLayout.setVisibility(View.GONE);
                    placesList.setVisibility(View.VISIBLE);
                    if (placesAdapter != null) {
                        placesList.setAdapter(placesAdapter);
                    }
                } else {
                    clearFromButton.setVisibility(View.GONE);
                    oldAddressLayout.setVisibility(View.VISIBLE);
                    placesList.setVisibility(View.GONE);
                }
                // Every change, tagged or not, cancels the pending search; only an untagged change
                // schedules a new one in afterTextChanged.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (fromEdit.getTag() == null) {
                    // A new Timer is needed each time because a cancelled java.util.Timer cannot
                    // schedule again.
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread one second later; "abcde" (5 characters)
                            // clears the list while "abcdef" searches. Clearing goes through
                            // runOnUiThread because adapter changes belong on the main thread.
                            if (!TextUtils.isEmpty(s) && s.toString().length() > 5) {
                                searchPlaces(s.toString());
                            } else {
                                runOnUiThread(() -> clearAdapter());
                            }
                        }

                        private void clearAdapter() {
                            placesAdapter.clear();
                        }
                    }, 1000);
                }
            }
        });

        toEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (count > 0) {
                    clearToButton.setVisibility(View.VISIBLE);
                    oldAddressLayout.setVisibility(View.GONE);
                    placesList.setVisibility(View.VISIBLE);
                    if (placesAdapter != null) {
                        placesList.setAdapter(placesAdapter);
                    }
                } else {
                    clearToButton.setVisibility(View.GONE);
                    oldAddressLayout.setVisibility(View.VISIBLE);
                    placesList.setVisibility(View.GONE);
                }
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (toEdit.getTag() == null) {
                    // Stored so the task reads this field's current Editable at fire time.
                    searchEditable = s;
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Same six-character threshold and thread handling as the source
                            // watcher.
                            if (!TextUtils.isEmpty(searchEditable) && searchEditable.toString().length() > 5) {
                                searchPlaces(searchEditable.toString());
                            } else {
                                runOnUiThread(() -> clearAdapter());
                            }
                        }

                        private void clearAdapter() {
                            placesAdapter.clear();
                        }
                    }, 1000);
                }
            }
        });
        // Deliveries edit one endpoint: the divider and image area go, the holder shrinks to 45
        // dp, and the field not chosen by selectionMode is hidden while the other gets a matching
        // hint and map label.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            findViewById(R.id.locationDivider).setVisibility(View.GONE);
            findViewById(R.id.imageArea).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.locationHolder)).getLayoutParams().height =
                    AppUtils.dpToPx(this, 45.0F);
            if (selectionMode == 0) {
                fromEdit.setHint(R.string.title_input_sender_location);
                chooseLabel.setText(R.string.title_choose_sender_location_on_map);
                findViewById(R.id.toLinear).setVisibility(View.GONE);
            } else {
                toEdit.setHint(R.string.title_input_receiver_location);
                chooseLabel.setText(R.string.title_choose_receiver_location_on_map);
                findViewById(R.id.fromLinear).setVisibility(View.GONE);
            }
        }

    }


    /**
     * Empties the shared results, switches the map label and pin icon to the source side, and
     * shows only this field's clear button, when it has text.
     */
    private void onFromFocusChanged(View v, boolean hasFocus) {
        placeItems.clear();
        if (placesAdapter != null) {
            placesAdapter.notifyDataSetChanged();
        }
        // The sender label appears only for a delivery editing its sender; every other case uses a
        // fixed label.
        chooseLabel.setText("REQUEST_DELIVERY".equals(requestType) && selectionMode == 0 ? getString(R.string.title_choose_sender_location_on_map) : "Chọn điểm đón trên bản đồ");
        pinImage.setImageResource(R.drawable.ic_marker_source);
        if (!fromEdit.getText().toString().equals("")) {
            clearFromButton.setVisibility(View.VISIBLE);
        }

        clearToButton.setVisibility(View.GONE);
    }

    /**
     * Mirror of the source handler for the destination side.
     */
    private void onToFocusChanged(View v, boolean hasFocus) {
        placeItems.clear();
        if (placesAdapter != null) {
            placesAdapter.notifyDataSetChanged();
        }
        chooseLabel.setText("REQUEST_DELIVERY".equals(requestType) && 1 == selectionMode ? getString(R.string.title_choose_receiver_location_on_map) : "Chọn điểm đến trên bản đồ");
        pinImage.setImageResource(R.drawable.ic_marker_destination);
        if (!toEdit.getText().toString().equals("")) {
            clearToButton.setVisibility(View.VISIBLE);
        }
        clearFromButton.setVisibility(View.GONE);
    }

    /**
     * The five row handlers differ only in the slot number they pass on.
     */
    private void onSavedAddress1Click(View v) {
        selectSavedAddress(1);
    }

    private void onSavedAddress2Click(View v) {
        selectSavedAddress(2);
    }

    private void onSavedAddress3Click(View v) {
        selectSavedAddress(3);
    }

    private void onSavedAddress4Click(View v) {
        selectSavedAddress(4);
    }

    private void onSavedAddress5Click(View v) {
        selectSavedAddress(5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Relays the map chooser's pick (request 1009, started in onClick) back to this screen's
        // caller, only when it carries a non-empty address; -1000.0 is the fallback read for a
        // missing coordinate.
        if (resultCode == RESULT_OK && requestCode == 1009 && intent != null && intent.hasExtra("address") && !TextUtils.isEmpty(intent.getStringExtra("address"))) {
            Intent data = new Intent();
            data.putExtra("address", intent.getStringExtra("address"));
            data.putExtra("lat", intent.getDoubleExtra("lat", -1000.0));
            data.putExtra("lng", intent.getDoubleExtra("lng", -1000.0));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Deliveries open ChooseLocationActivity seeded with the edited endpoint's current lat,
        // lng and address. Rides finish with result code 1010 when the source field has focus or
        // 1011 for the destination, with no data, and do nothing when neither has focus.
        if (v.getId() == R.id.chooseByPin || v.getId() == R.id.location) {
            if ("REQUEST_DELIVERY".equals(requestType)) {
                Bundle bn = new Bundle();
                bn.putString("PIN_TYPE", 0 == selectionMode ? "PIN_TYPE_SOURCE" : "PIN_TYPE_DESTINATION");
                bn.putString("INIT_LOC_LAT", 0 == selectionMode ? sourceLat : desLat);
                bn.putString("INIT_LOC_LNG", 0 == selectionMode ? sourceLng : desLng);
                bn.putString("INIT_LOC_ADDRESS", 0 == selectionMode ? sourceAddressText : desAddress);
                Intent intent = new Intent(this, ChooseLocationActivity.class);
                intent.putExtras(bn);
                startActivityForResult(intent, 1009);
            } else if (fromEdit.hasFocus()) {
                setResult(1010);
                finish();
            } else if (toEdit.hasFocus()) {
                setResult(1011);
                finish();
            }
        } else if (v.getId() == R.id.backImgView) {
            onBackPressed();
        } else if (v.getId() == R.id.clear_from) {
            // Tagged so clearing schedules no search; the change still cancels any pending one
            // and, with count 0, brings back the saved addresses.
            fromEdit.setTag("");
            fromEdit.setText("");
            fromEdit.setTag(null);
        } else if (v.getId() == R.id.clear_to) {
            toEdit.setTag("");
            toEdit.setText("");
            toEdit.setTag(null);
        }
    }

    @Override
    public void onPlaceSelected(List<GVPlaceItem> items, int selectedPos) {
        // An out-of-range position or null item does nothing; any exception below is logged
        // instead of thrown.
        if (items != null && selectedPos > -1 && selectedPos < items.size()) {
            try {
                GVPlaceItem item = items.get(selectedPos);
                if (item != null) {
                    if (item.getLocLat() != null && item.getLocLng() != null) {
                        String countryName = "";
                        String stateName = "";
                        // The last comma part is taken as country and the one before as state,
                        // e.g. "A, B, C" gives country " C" and state " B", since split keeps the
                        // leading spaces. These locals shadow the fields of the same name.
                        String[] addressParts = item.getDescription().split(",");
                        if (addressParts.length > 0) {
                            countryName = addressParts[addressParts.length - 1];
                            if (addressParts.length > 1) {
                                stateName = addressParts[addressParts.length - 2];
                            }
                        }
                        // With coordinates and both parts present the item is used directly;
                        // otherwise its description and place id go through geocoding, which later
                        // calls onLocationResult.
                        if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(stateName)) {
                            onLocationResult(item.getDescription(), item.getLocLat().doubleValue(), item.getLocLng().doubleValue(), null, stateName, countryName, null, null);
                        } else {
                            openLocationByAddress(item.getDescription(), item.getPlaceId());
                        }
                    } else {
                        openLocationByAddress(item.getDescription(), item.getPlaceId());
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void selectSavedAddress(int addressNumber) { //'addressNumber' is the address number, ex: if 2 is given as 'addressNumber' it means this is (address2)
        // Slot numbers outside 1 to 5 leave address and coordinates empty.
        String address = "";
        String latitude = "";
        String longitude = "";

        switch (addressNumber) {
            case 1:
                address = GeneralFunctions.getJsonValue("address1", userProfileId);
                latitude = GeneralFunctions.getJsonValue("latAddress1", userProfileId);
                longitude = GeneralFunctions.getJsonValue("longAddress1", userProfileId);
                break;
            case 2:
                address = GeneralFunctions.getJsonValue("address2", userProfileId);
                latitude = GeneralFunctions.getJsonValue("latAddress2", userProfileId);
                longitude = GeneralFunctions.getJsonValue("longAddress2", userProfileId);
                break;
            case 3:
                address = GeneralFunctions.getJsonValue("address3", userProfileId);
                latitude = GeneralFunctions.getJsonValue("latAddress3", userProfileId);
                longitude = GeneralFunctions.getJsonValue("longAddress3", userProfileId);
                break;
            case 4:
                address = GeneralFunctions.getJsonValue("address4", userProfileId);
                latitude = GeneralFunctions.getJsonValue("latAddress4", userProfileId);
                longitude = GeneralFunctions.getJsonValue("longAddress4", userProfileId);
                break;
            case 5:
                address = GeneralFunctions.getJsonValue("address5", userProfileId);
                latitude = GeneralFunctions.getJsonValue("latAddress5", userProfileId);
                longitude = GeneralFunctions.getJsonValue("longAddress5", userProfileId);
                break;
            default:
                break;
        }

        // Anything other than the source field having focus writes the destination.
        if (fromEdit.hasFocus()) {
            sourceLat = latitude;
            sourceLng = longitude;
            sourceAddressText = address;
            fromEdit.setTag(address);
            fromEdit.setText(address);
            fromEdit.setTag(null);
        } else {
            desLat = latitude;
            desLng = longitude;
            desAddress = address;
            toEdit.setTag(address);
            toEdit.setText(address);
            toEdit.setTag(null);
        }

        // Same last-two-parts rule as onPlaceSelected but writing the fields; a one-part address
        // updates countryName only and keeps the previous stateName.
        String[] addressParts = address.split(",");
        if (addressParts.length > 0) {
            countryName = addressParts[addressParts.length - 1];
            if (addressParts.length > 1) {
                stateName = addressParts[addressParts.length - 2];
            }
        }

        // Deliveries return just the endpoint named by selectionMode, with its coordinates parsed
        // to double.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            Intent intent = new Intent();
            intent.putExtra("address", 0 == selectionMode ? sourceAddressText : desAddress);
            intent.putExtra("lat", Double.parseDouble(0 == selectionMode ? sourceLat : desLat));
            intent.putExtra("lng", Double.parseDouble(0 == selectionMode ? sourceLng : desLng));

            setResult(RESULT_OK, intent);
            finish();
        } else if (!fromEdit.getText().toString().equals("")) {
            Intent intent = new Intent();
            intent.putExtra("sourcelat", sourceLat);
            intent.putExtra("sourcelng", sourceLng);
            intent.putExtra("souceaddress", sourceAddressText);
            intent.putExtra("deslat", desLat);
            intent.putExtra("deslng", desLng);
            intent.putExtra("desaddress", desAddress);
            if (!TextUtils.isEmpty(stateName)) {
                intent.putExtra("stateName", stateName);
            }
            if (!TextUtils.isEmpty(countryName)) {
                intent.putExtra("countryName", countryName);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Set on the Timer thread just before a request is subscribed and reset on the main thread in
     * handleResponse or onError.
     */
    private boolean searchInProgress = false;

    /**
     * Called from the Timer thread. A request still marked in progress is first passed to
     * disposables.clear() before the new one starts.
     */
    void searchPlaces(String placeName) {

        if(searchInProgress) {
            // Clearing the container disposes the earlier request, so its late results cannot
            // overwrite the list.
            disposables.clear();
        }

        // only whether a key is configured is logged, never the key itself
        Logger.debug("Google place server key: %s", LabelStrings.getInstance().googleServerKeyPlace != null ? "<set>" : "<none>");

        String name = "";
        try {
            // If encoding fails no request is made and the progress view is left as it was.
            name = URLEncoder.encode(placeName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        searchInProgress = true;

        // The endpoint base and key come from preference labels with a fallback. The call runs on
        // the io scheduler and delivers on the main thread, and its Disposable goes into
        // disposables so the next search can cancel it.
        disposables.add(ApiClient
                .create(preferenceHelper.getLabel("https://geo.api.example/", "LBL_PLACE_API"))
                .search(
                        preferenceHelper.getLabel("https://geo.api.example/", "LBL_PLACE_API_KEY"),
                        name, String.valueOf(latitude), String.valueOf(longitude))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart may run off the main thread, so the progress view is shown
                        // through runOnUiThread.
                        runOnUiThread(() -> showProgress());
                    }

                    private void showProgress() {
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Object gvPlaceResponse) {
                        // This subscriber is typed to Object, so each emission is cast to
                        // GVPlaceResponse here.
                        handleResponse((GVPlaceResponse)gvPlaceResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure leaves the previous results on screen.
                        searchInProgress = false;
                        runOnUiThread(() -> hideProgress());
                    }

                    private void hideProgress() {
                        loadingProgress.setVisibility(View.GONE);
                    }

                    // Runs on the main thread. The list is replaced only for code 200 with at
                    // least one item; an empty or failed response keeps the earlier results.
                    public void handleResponse(GVPlaceResponse mPlaceResponse) {

                        searchInProgress = false;
                        loadingProgress.setVisibility(View.GONE);

                        if (mPlaceResponse != null && mPlaceResponse.getCode() == 200) {
                            if (mPlaceResponse.getData() != null && mPlaceResponse.getData().size() > 0) {
                                placeItems.clear();
                                placeItems.addAll(mPlaceResponse.getData());
                                if (placesAdapter != null) {
                                    placesAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Hands the address and place id to AppUtils.geocodeLocation with "source" when the source
     * field has focus, else "destination" when the destination field is focusable; the outcome
     * comes back through onLocationResult.
     */
    void openLocationByAddress(String address, String placeId) {
        Logger.debug("getLocationByAddress() called (address: %s)", address);
        if (fromEdit.hasFocus()) {
            AppUtils.geocodeLocation(
                    this,
                    disposables,
                    address,
                    placeId,
                    0.0,
                    0.0,
                    "source",
                    null,
                    this);
        } else if (toEdit.isFocusable()) {
            AppUtils.geocodeLocation(
                    this,
                    disposables,
                    address,
                    placeId,
                    0.0,
                    0.0,
                    "destination",
                    null,
                    this);
        }
    }

    /**
     * Takes a resolved location, from geocoding or straight from onPlaceSelected, stores it as the
     * endpoint whose field has focus, writes it into that field without a search, and may finish
     * with a result.
     */
    @Override
    public void onLocationResult(String address, double latitude, double longitude, String placeId, String state, String country, String postalCode, Object extra) {

        // Only this source branch updates stateName and countryName; the destination branch keeps
        // whatever they held.
        if (fromEdit.hasFocus()) {
            sourceAddressText = address;
            sourceLat = String.valueOf(latitude);
            sourceLng = String.valueOf(longitude);
            stateName = state;
            countryName = country;

            fromEdit.setTag(address);
            fromEdit.setText(address);
            fromEdit.setTag(null);
        } else {
            desLat = String.valueOf(latitude);
            desLng = String.valueOf(longitude);
            desAddress = address;
            toEdit.setTag(desAddress);
            toEdit.setText(desAddress);
            toEdit.setTag(null);
        }

        // Deliveries return the endpoint chosen by selectionMode as doubles, plus state and
        // country.
        if ("REQUEST_DELIVERY".equals(requestType)) {
            Intent intent = new Intent();
            intent.putExtra("address", 0 == selectionMode ? sourceAddressText : desAddress);
            intent.putExtra("lat", Double.parseDouble(0 == selectionMode ? sourceLat : desLat));
            intent.putExtra("lng", Double.parseDouble(0 == selectionMode ? sourceLng : desLng));
            intent.putExtra("stateName", stateName);
            intent.putExtra("countryName", countryName);
            setResult(RESULT_OK, intent);
            finish();
        } else if (!toEdit.getText().toString().equals("") && desLng != null && desLat != null) {
            Intent intent = new Intent();
            intent.putExtra("deslat", desLat);
            intent.putExtra("deslng", desLng);
            intent.putExtra("desaddress", desAddress);
            intent.putExtra("sourcelat", sourceLat);
            intent.putExtra("sourcelng", sourceLng);
            intent.putExtra("souceaddress", sourceAddressText);
            intent.putExtra("stateName", stateName);
            intent.putExtra("countryName", countryName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }
}
