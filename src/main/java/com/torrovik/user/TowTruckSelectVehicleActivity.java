/*
 * Lists the user's saved vehicles for a tow-truck request and lets the user pick one to continue
 * to the main screen. onCreate wires the views and the adapter, then calls loadVehicles.
 * loadVehicles clears the shared vehicleList, fetches the member's vehicles through apiService,
 * parses each entry into a string map and tells the adapter to redraw. The adapter reports row
 * actions back through onVehicleAction, where a "Select" action bundles the chosen vehicle id with
 * extras from the launching intent and starts MainActivity. The add button starts the add-vehicle
 * screen for result with request code 136, and a RESULT_OK reply with that code runs loadVehicles
 * again.
 */
package com.torrovik.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adapter.files.VehicleListAdapter;
import com.common.AppConstants;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.model.response.PagingResponse;
import com.ui.GenerateAlertBox;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TowTruckSelectVehicleActivity extends BaseActivity implements VehicleListAdapter.OnItemActionListener {

    GeneralFunctions generalFunc;
    TextView titleTextView;
    ImageView addVehicleImageView;
    ImageView backImageView;
    VehicleListAdapter vehicleAdapter;
    RecyclerView vehiclesRecyclerView;

    /**
     * The adapter receives this same list instance, so loadVehicles only has to change it and call
     * notifyDataSetChanged for the rows to update.
     */
    ArrayList<HashMap<String, String>> vehicleList = new ArrayList<>();

    ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tow_truck_select_vehicle);

        generalFunc = new GeneralFunctions(getActivityContext());
        titleTextView = (TextView) findViewById(R.id.titleTxt);
        addVehicleImageView = (ImageView) findViewById(R.id.addVehicleTxtView);
        addVehicleImageView.setVisibility(View.VISIBLE);
        backImageView = (ImageView) findViewById(R.id.backImgView);
        vehiclesRecyclerView = (RecyclerView) findViewById(R.id.vehiclesListRecyclerView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.towTruckLoading);
        backImageView.setOnClickListener(new BackAddClickListener());
        addVehicleImageView.setOnClickListener(new BackAddClickListener());

        titleTextView.setText(generalFunc.getLabel(
                "Choose Vehicles",
                "LBL_CHOOSE_VEHICLE"));

        // The adapter must exist before loadVehicles runs, because loadVehicles notifies it right
        // after clearing the list.
        vehicleAdapter = new VehicleListAdapter(getActivityContext(), vehicleList, generalFunc);
        vehiclesRecyclerView.setAdapter(vehicleAdapter);
        vehicleAdapter.notifyDataSetChanged();

        // Registers this activity so that row taps in the adapter arrive at onVehicleAction with
        // an action type and the row position.
        vehicleAdapter.setOnItemActionListener(this);


        loadVehicles();
    }

    public void loadVehicles() {

        loadingProgressBar.setVisibility(View.VISIBLE);
        // Clearing and notifying before the request removes stale rows, which matters when this
        // runs again after a vehicle is added.
        vehicleList.clear();
        vehicleAdapter.notifyDataSetChanged();

        disposables.add(apiService.displayUserVehicles(generalFunc.getMemberId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new io.reactivex.functions.Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        PagingResponse pagingResponse = new PagingResponse();

                        // A null or empty response marks the result as failed, and onNext then
                        // shows the generic error instead of a message.
                        if (response != null && !response.equals("")) {

                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.SUCCESS_KEY, response);

                            pagingResponse.setIsDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                JSONArray jsonArray = generalFunc.getJsonArray(AppConstants.DATA_KEY, response);


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = generalFunc.getJsonObject(jsonArray, i);

                                    HashMap<String, String> vmap = new HashMap<>();


                                    // Only these five fields are copied from each vehicle object,
                                    // and they are the keys the rest of this class reads, such as
                                    // iUserVehicleId in onVehicleAction.
                                    vmap.put("vTitle", GeneralFunctions.getJsonValue("vTitle", jsonObject.toString()));
                                    vmap.put("vMake", GeneralFunctions.getJsonValue("vMake", jsonObject.toString()));
                                    vmap.put("iUserVehicleId", GeneralFunctions.getJsonValue("iUserVehicleId", jsonObject.toString()));
                                    vmap.put("iYear", GeneralFunctions.getJsonValue("iYear", jsonObject.toString()));
                                    vmap.put("vColour", GeneralFunctions.getJsonValue("vColour", jsonObject.toString()));


                                    vehicleList.add(vmap);

                                }
                            } else {
                                // When the success check fails, the DATA_KEY value is kept as the
                                // message, and onNext later passes it to getLabel as a label key.
                                pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.DATA_KEY, response));
                            }

                        } else {
                            pagingResponse.setIsFailed(true);
                        }

                        return pagingResponse;
                    }
                })
                .subscribeWith(new io.reactivex.observers.DisposableObserver<PagingResponse>() {
                    @Override
                    public void onNext(PagingResponse responseBean) {

                        loadingProgressBar.setVisibility(View.GONE);
                        // Failure is checked first, so a failed response never reaches the data or
                        // message branches.
                        if (!responseBean.getIsFailed()) {
                            if (responseBean.getIsDataAvailable()) {
                                vehicleAdapter.notifyDataSetChanged();
                            } else {
                                generalFunc.showGeneralMessage("", generalFunc.getLabel("",
                                        responseBean.getMessage()));
                            }

                        } else {
                            generalFunc.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the loader on a stream error too, so the spinner does not stay
                        // visible after a network or parsing exception.
                        loadingProgressBar.setVisibility(View.GONE);
                        generalFunc.showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));


    }

    @Override
    public void onVehicleAction(String type, int position) {
        // Action types are compared ignoring case, so "Delete" and "delete" take the same branch.
        if (type.equalsIgnoreCase("delete")) {
            final GenerateAlertBox deleteAlert = new GenerateAlertBox(getActivityContext());
            deleteAlert.setContentMessage("", generalFunc.getLabel("Delete", "LBL_DELETE"));
            deleteAlert.setBtnClickListener(which -> {
                // Any button other than 1 closes the alert; button 1 leaves the closing to
                // GenerateAlertBox.
                if (which != 1) {
                    deleteAlert.closeAlertBox();
                }
            });
            deleteAlert.setPositiveBtn(generalFunc.getLabel("Yes", "LBL_BTN_YES_TXT"));
            deleteAlert.setNegativeBtn(generalFunc.getLabel("No", "LBL_BTN_NO_TXT"));
            deleteAlert.showAlertBox();
        } else if (type.equalsIgnoreCase("edit")) {

            final GenerateAlertBox deleteAlert = new GenerateAlertBox(getActivityContext());
            deleteAlert.setContentMessage("", generalFunc.getLabel("Edit", "LBL_EDIT"));

            deleteAlert.setBtnClickListener(new GenerateAlertBox.HandleAlertBtnClick() {
                @Override
                public void handleBtnClick(int whichButton) {

                    if (whichButton != 1) {
                        deleteAlert.closeAlertBox();
                    }
                }
            });
            deleteAlert.setPositiveBtn(generalFunc.getLabel("Yes", "LBL_BTN_YES_TXT"));
            deleteAlert.setNegativeBtn(generalFunc.getLabel("No", "LBL_BTN_NO_TXT"));
            deleteAlert.showAlertBox();

        } else if (type.equalsIgnoreCase("Select")) {


            // The position comes from the adapter and indexes the same vehicleList, so it has to
            // refer to a row that is still in the list.
            String iUserVehicleId = vehicleList.get(position).get("iUserVehicleId");


            // These extras come from the intent that opened this screen and are forwarded
            // unchanged; any of them can be null if the caller did not set it.
            String iVehicleTypeId = getIntent().getStringExtra("SelectedVehicleTypeId");
            String userProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");
            String Quantity = getIntent().getStringExtra("Quantity");

            // A missing quantity or "0" is sent on as "1", while a value such as "3" passes
            // through as it is.
            if (Quantity == null || Quantity.equals("0")) {
                Quantity = "1";
            }


            Bundle bn = new Bundle();
            bn.putString("USER_PROFILE_JSON", userProfileJson);
            bn.putString("iUserVehicleId", iUserVehicleId);
            bn.putString("SelectedVehicleTypeId", iVehicleTypeId);
            bn.putString("Quantity", Quantity);


            new ActivityLauncher(getActivityContext()).startAct(MainActivity.class, bn);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the list once a new vehicle has been added
        if (requestCode == 136 && resultCode == Activity.RESULT_OK) {
            loadVehicles();
        }
    }

    /**
     * One listener instance type serves both the back and add buttons, and it tells them apart by
     * view id.
     */
    public class BackAddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.backImgView) {
                // Calls the superclass back handling through the outer activity, since a plain
                // super call inside this inner class would not reach the activity.
                TowTruckSelectVehicleActivity.super.onBackPressed();
            } else if (i == R.id.addVehicleTxtView) {

                new ActivityLauncher(getActivityContext()).startActForResult(TowTruckAddVehicleActivity.class, 136);

            }
        }
    }

    /**
     * Returns the activity itself, so the helpers, alerts and launchers built here get an activity
     * context rather than an application context.
     */
    public Context getActivityContext() {
        return TowTruckSelectVehicleActivity.this;
    }
}
