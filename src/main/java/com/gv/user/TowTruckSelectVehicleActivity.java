/*
 * Shows the signed-in member's saved vehicles in a list and lets the member pick one for a tow
 * request. onCreate wires the views and the adapter over the shared vehicles list, then
 * loadVehicles fetches rows from the API, fills that list and refreshes the adapter. Selecting a
 * row sends the vehicle id to MainActivity, along with the vehicle type, profile JSON and quantity
 * taken from the launching intent. The add button opens TowTruckAddVehicleActivity with request
 * code 136, and a successful return reloads the list.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.files.ActivityNavigator;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.model.response.PagingResponse;
import com.ui.GenerateAlertBox;

import e5.AndroidSchedulers;
import f1.VehicleListAdapter;
import h5.ResponseMapper;
import u4.AppConstants;
import u5.ApiSubscriber;
import w5.SchedulerProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TowTruckSelectVehicleActivity extends BaseActivity implements VehicleListAdapter.OnItemActionListener {

    RecyclerView vehiclesRecyclerView;
    VehicleListAdapter vehicleAdapter;
    GeneralFunctions generalFunctions;
    TextView titleTextView;
    ImageView addVehicleImageView, backImageView;
    /**
     * Backing rows for the adapter, one map per vehicle with the keys vTitle, vMake,
     * iUserVehicleId, iYear and vColour. loadVehicles clears and refills this same list object,
     * and onItemAction reads iUserVehicleId from it by position.
     */
    ArrayList<HashMap<String, String>> vehicles = new ArrayList<>();
    ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tow_truck_select_vehicle);
        generalFunctions = new GeneralFunctions(getActivityContext());

        titleTextView = findViewById(R.id.titleTxt);
        addVehicleImageView = findViewById(R.id.addVehicleTxtView);
        addVehicleImageView.setVisibility(View.VISIBLE);
        backImageView = findViewById(R.id.backImgView);
        vehiclesRecyclerView =findViewById(R.id.vehiclesListRecyclerView);
        loadingProgressBar = findViewById(R.id.towTruckLoading);

        backImageView.setOnClickListener(new setOnClickList());
        addVehicleImageView.setOnClickListener(new setOnClickList());

        titleTextView.setText(generalFunctions.retrieveLangLabel("Choose Vehicles","LBL_CHOOSE_VEHICLE"));
        vehicleAdapter = new VehicleListAdapter(getActivityContext(), vehicles, generalFunctions);
        vehiclesRecyclerView.setAdapter(vehicleAdapter);
        vehicleAdapter.notifyDataSetChanged();
        // Row actions come back to onItemAction as an action string plus the row position.
        vehicleAdapter.setOnItemActionListener(this);
        loadVehicles();
    }

    /**
     * Fetches the vehicle list for the current member id. The list is cleared and the spinner
     * shown before the request, so a reload, such as the one after adding a vehicle, never shows
     * old rows under new ones. Each call adds one subscription to apiClient.
     */
    public void loadVehicles() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        vehicles.clear();
        vehicleAdapter.notifyDataSetChanged();
        apiClient.add(apiService.displayUserVehicles(generalFunctions.getMemberId())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new ResponseMapper<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseStr) {
                        PagingResponse response = new PagingResponse();
                        // A null or empty body marks the response as an error. Otherwise the
                        // action flag decides success, and on failure the server message is kept
                        // for onNext to display.
                        if (responseStr != null && !responseStr.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_ACTION, responseStr);
                            response.setSuccess(isDataAvail);

                            if (isDataAvail) {
                                JSONArray vehicleArr = generalFunctions.getJsonArray(AppConstants.RESPONSE_MESSAGE, responseStr);
                                // Each array element becomes one row, and only the five listed
                                // fields are copied, all as strings.
                                for (int i = 0; i < vehicleArr.length(); i++) {
                                    JSONObject vehicleObj = generalFunctions.getJsonObject(vehicleArr, i);
                                    HashMap<String, String> vehicleMap = new HashMap<>();
                                    vehicleMap.put("vTitle", GeneralFunctions.getJsonValue("vTitle", vehicleObj.toString()));
                                    vehicleMap.put("vMake", GeneralFunctions.getJsonValue("vMake", vehicleObj.toString()));
                                    vehicleMap.put("iUserVehicleId", GeneralFunctions.getJsonValue("iUserVehicleId", vehicleObj.toString()));
                                    vehicleMap.put("iYear", GeneralFunctions.getJsonValue("iYear", vehicleObj.toString()));
                                    vehicleMap.put("vColour", GeneralFunctions.getJsonValue("vColour", vehicleObj.toString()));
                                    // Rows are appended on the main thread; the adapter is
                                    // notified in onNext.
                                    vehicles.add(vehicleMap);
                                }
                            } else {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.RESPONSE_MESSAGE, responseStr));
                            }
                        } else {
                            response.setError(true);
                        }

                        return response;
                    }
                }).subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        // The spinner is hidden on every outcome. On error the generic error is
                        // shown. On success only the adapter is refreshed, because map already
                        // added the rows. A response without data shows the server message, looked
                        // up as a label key.
                        loadingProgressBar.setVisibility(View.GONE);
                        if (pagingResponse.isError()) {
                            generalFunctions.showError();
                        } else {
                            if (pagingResponse.isSuccess()) {
                                vehicleAdapter.notifyDataSetChanged();
                            } else {
                                generalFunctions.showGeneralMessage("", generalFunctions.retrieveLangLabel("", pagingResponse.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures end here; they hide the spinner and show
                        // the generic error.
                        loadingProgressBar.setVisibility(View.GONE);
                        generalFunctions.showError();
                    }

                    @Override
                    public void onComplete() {}
                }));
    }

    @Override
    public void onItemAction(String action, int position) {
        // The action is matched case-insensitively, so "DELETE" or "select" also match; any other
        // action string is ignored.
        if (action.equalsIgnoreCase("delete")) {
            GenerateAlertBox deleteBox = new GenerateAlertBox(getActivityContext());
            deleteBox.setContentMessage("", generalFunctions.retrieveLangLabel("Delete", "LBL_DELETE"));
            // Button id 1 leaves the box open, and every other button id closes it through
            // onDeleteAlertButton.
            deleteBox.setBtnClickList(btnId -> onDeleteAlertButton(deleteBox, btnId));
            deleteBox.setPositiveBtn(generalFunctions.retrieveLangLabel("Yes", "LBL_BTN_YES_TXT"));
            deleteBox.setNegativeBtn(generalFunctions.retrieveLangLabel("No", "LBL_BTN_NO_TXT"));
            deleteBox.showAlertBox();
        } else if (action.equalsIgnoreCase("edit")) {
            GenerateAlertBox editBox = new GenerateAlertBox(getActivityContext());
            editBox.setContentMessage("", generalFunctions.retrieveLangLabel("Edit", "LBL_EDIT"));
            editBox.setBtnClickList(new GenerateAlertBox.HandleAlertBtnClick() {
                @Override
                public void handleBtnClick(int btnId) {
                    if (btnId != 1) {
                        editBox.closeAlertBox();
                    }
                }
            });
            editBox.setPositiveBtn(generalFunctions.retrieveLangLabel("Yes", "LBL_BTN_YES_TXT"));
            editBox.setNegativeBtn(generalFunctions.retrieveLangLabel("No", "LBL_BTN_NO_TXT"));
            editBox.showAlertBox();
        } else if (action.equalsIgnoreCase("Select")) {
            // position indexes the vehicles list directly, so it must be a valid index into the
            // current rows.
            String uVehicleId = vehicles.get(position).get("iUserVehicleId");
            String uSelectedVehicleTypeId = getIntent().getStringExtra("SelectedVehicleTypeId");
            String uUserProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");

            String uQuantity = getIntent().getStringExtra("Quantity");
            // A missing or "0" quantity becomes "1". For example, an intent without a Quantity
            // extra forwards Quantity="1", while "3" passes through unchanged.
            if (uQuantity == null || uQuantity.equals("0")) {
                uQuantity = "1";
            }

            Bundle bundle = new Bundle();
            bundle.putString("USER_PROFILE_JSON", uUserProfileJson);
            bundle.putString("iUserVehicleId", uVehicleId);
            bundle.putString("SelectedVehicleTypeId", uSelectedVehicleTypeId);
            bundle.putString("Quantity", uQuantity);

            // The bundle repeats the extras read above and adds iUserVehicleId for the chosen row.
            new ActivityNavigator(getActivityContext()).startActivityWithData(MainActivity.class, bundle);
        }
    }

    /**
     * One listener class serves both the back and add buttons and chooses its action by the
     * clicked view id.
     */
    public class setOnClickList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.backImgView) {
                // Goes straight to BaseActivity's back handling, which closes this screen without
                // a result.
                TowTruckSelectVehicleActivity.super.onBackPressed();
            } else if (i == R.id.addVehicleTxtView) {
                // Request code 136 is the one onActivityResult checks before reloading the list.
                new ActivityNavigator(getActivityContext()).startActivityForResult(TowTruckAddVehicleActivity.class, 136);
            }
        }
    }

    private static void onDeleteAlertButton(GenerateAlertBox generateAlertBox, int btnId) {
        if (btnId != 1) {
            generateAlertBox.closeAlertBox();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so only a confirmed add from request 136 triggers a reload; a
        // cancelled return leaves the list as it is.
        if (requestCode == 136 && resultCode == -1) {
            loadVehicles();
        }
    }

    /**
     * Returns the activity itself, which serves as the Context for the helpers, dialogs and
     * navigators above.
     */
    public Context getActivityContext() {
        return this;
    }
}
