/*
 * Hosts the main screen: a bottom navigation bar switches among four tab fragments, all built from
 * the stored user profile JSON, and sets the status bar color and icon contrast for each tab.
 * onCreate loads the profile, starts a one-time server check for a promo popup, builds the tabs,
 * and opens MainActivity when the profile reports an active trip. The profile must be loaded
 * before setupBottomNavigation runs, because each fragment receives it when it is created. After a
 * two-second delay, two preference flags decide whether to start the Play in-app review flow or,
 * if that request fails, a fallback rating dialog.
 */
package com.gv.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import c3.PromoDialog;

import com.zalnevan.AccountFragment;
import com.zalnevan.HistoryContentFragment;
import com.zalnevan.HomeFragment;
import com.zalnevan.NotifiFragment;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.model.response.PagingResponse;

import e5.AndroidSchedulers;
import h5.ResponseMapper;
import u5.ApiSubscriber;
import w5.SchedulerProvider;

import java.util.ArrayList;
import java.util.Date;

import me.yokeyword.fragmentation.SupportFragment;

import u4.AddressRequests;
import u4.AppConstants;
import u4.PreferenceHelper;

public class HomeActivity extends BaseSupportActivity {

    GeneralFunctions generalFunctions;

    /**
     * onStart reloads this field, but the fragments keep the value they were given in onCreate.
     */
    String userProfileJson = "";
    public boolean isFromUfx = false;
    /**
     * onCreate replaces this default with the profile's APP_TYPE value.
     */
    public String appType = "Ride";
    String tripId = "";

    /**
     * List positions must match the indexes chosen in the navigation listener: 0 home, 1 history,
     * 2 notifications, 3 account. Reordering the list requires changing the switch as well.
     */
    private ArrayList<SupportFragment> fragments;
    private PromoDialog promoDialog;

    private void setupBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        fragments = new ArrayList<>();

        fragments.add(HomeFragment.newInstance(userProfileJson));
        fragments.add(HistoryContentFragment.newInstance(userProfileJson));
        fragments.add(new NotifiFragment());
        fragments.add(AccountFragment.newInstance(userProfileJson));

        // The first screen uses the same status bar styling as the navigation_home case, so the
        // initial state matches a later tap on Home.
        getWindow().setStatusBarColor(0xFF0066DB);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragments.get(0)).commit();
        setLightStatusBar(false);

        bottomNav.setOnNavigationItemSelectedListener(item -> {
            // An unmatched item id keeps index 0, so the home fragment is shown but the status bar
            // keeps its current styling.
            int index = 0;
            switch (item.getItemId()) {
                case R.id.navigation_history:
                    setLightStatusBar(true);
                    getWindow().setStatusBarColor(0xFFFFFFFF);
                    index = 1;
                    break;
                case R.id.navigation_account:
                    setLightStatusBar(true);
                    getWindow().setStatusBarColor(0xFFA3CFFF);
                    index = 3;
                    break;
                case R.id.navigation_notification:
                    setLightStatusBar(true);
                    getWindow().setStatusBarColor(0xFFFFFFFF);
                    index = 2;
                    break;
                case R.id.navigation_home:
                    index = 0;
                    getWindow().setStatusBarColor(0xFF0066DB);
                    setLightStatusBar(false);
                    break;

            }
            // replace leaves one tab fragment attached at a time, and the same instance from the
            // list is reused on every selection.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragments.get(index)).commit();
            return true;
        });
    }

    private void setLightStatusBar(boolean lightStatusBar) {
        View decorView = getWindow().getDecorView();
        // The OR and AND-NOT masks change only the light-status-bar bit and keep the other
        // visibility flags. Below API 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void showPromoDialog() {
        // Showing a dialog on a finishing or destroyed activity fails, so it is skipped. Any
        // exception from building or showing it is logged, and promoDialog then keeps its previous
        // value.
        if (!this.isFinishing() && !this.isDestroyed()) {
            try {
                promoDialog = new PromoDialog(this);
                promoDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPopupIfNeeded(){
        PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
        if(preferenceHelper.isPopupChecked(this)){
            return;
        }
        // The flag is set before the request goes out. A failed or empty response therefore is not
        // retried on later launches while the flag stays set.
        preferenceHelper.setPopupChecked(this, true);
        // The network call runs on the io scheduler and the JSON parsing on computation. The
        // result is delivered on the main thread, where the dialog can be shown.
        compositeDisposable.add(apiService.checkPopup(generalFunctions.getMemberId())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.computation())
                .map(new ResponseMapper<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        PagingResponse pagingResponse = new PagingResponse();
                        // A null or empty body is marked as an error, so onSuccess does nothing
                        // with it.
                        if (response == null || response.equals("")){
                            pagingResponse.setError(true);
                        }else {
                            pagingResponse.setData(GeneralFunctions.getJsonArray(AppConstants.KEY_DATA, response));
                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, response));
                        }
                        return pagingResponse;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                    @Override
                    public void onSuccess(PagingResponse response) {
                        if (!response.isError() &&  response.isSuccess()){
                            PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
                            // Only show if 24 hours have passed since last display
                            String lastTimePoppedUp = preferenceHelper.getValue(HomeActivity.this, "lastTimePoppedUp","0");
                            long lastShownTime = 0;
                            
                            if (!TextUtils.isEmpty(lastTimePoppedUp)) {
                                lastShownTime = Long.parseLong(lastTimePoppedUp);
                            }
                            
                            long currentTime = new Date().getTime();
                            // 86,400,000 fits in an int, so the multiplication does not overflow
                            // before it is widened to long.
                            long twentyFourHoursInMillis = 24 * 60 * 60 * 1000;
                            
                            if ((currentTime - lastShownTime) > twentyFourHoursInMillis) {
                                showPromoDialog();
                                // The data is set after show(). promoDialog is still null here if
                                // it was never created.
                                if (promoDialog != null){
                                    promoDialog.setData(response.getData());
                                }
                                // Update the last shown time
                                preferenceHelper.setValue(HomeActivity.this, "lastTimePoppedUp", String.valueOf(new Date().getTime()));
                            }
                        }
                    }

                    // Errors are ignored, and the popup-checked flag set earlier stays true.
                    @Override
                    public void onError(Throwable th) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        generalFunctions = new GeneralFunctions(getApplicationContext());

        userProfileJson = generalFunctions.retrieveValue("User_Profile");
        // This call is asynchronous. The rest of onCreate continues while it runs, and
        // generalFunctions must already exist.
        showPopupIfNeeded();
        isFromUfx = getIntent().getBooleanExtra("isufx", false);
        appType = GeneralFunctions.getJsonValue("APP_TYPE", userProfileJson);

        if (getIntent().hasExtra("tripId")) {
            tripId = getIntent().getStringExtra("tripId");

        }

        String tripDetailJsonStr = GeneralFunctions.getJsonValue("TripDetails", userProfileJson);
        String vTripStatus = GeneralFunctions.getJsonValue("vTripStatus", userProfileJson);

        setupBottomNavigation();


        // Only the statuses "Active" and "On Going Trip" redirect. tripId from TripDetails
        // replaces any value from the intent extra, and the new intent carries only cartype.
        if (tripDetailJsonStr != null && !tripDetailJsonStr.equals("") && vTripStatus != null && (vTripStatus.equals("Active") || vTripStatus.equals("On Going Trip"))) {
            tripId = GeneralFunctions.getJsonValue("iTripId", tripDetailJsonStr);
            Intent mainAct = new Intent(HomeActivity.this, MainActivity.class);
            mainAct.putExtra("cartype", "gocar");
            startActivity(mainAct);
        }


        // After the two-second delay the activity may already be closing, which the first check
        // handles before any UI work.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
                String alreadyShown = preferenceHelper.getValue(HomeActivity.this, "alreadyShownRatingDialog", "0");
                String isEligibleToReview = preferenceHelper.getValue(HomeActivity.this, "shouldShowRatingDialog", "0");
                // Both flags are stored as strings. The review is attempted only when the user is
                // eligible ("1") and it has not yet been shown ("0").
                if ("0".equals(alreadyShown) && "1".equals(isEligibleToReview)) {

                    ReviewManager reviewManager = ReviewManagerFactory.create(HomeActivity.this);
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();

                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = reviewManager.launchReviewFlow(HomeActivity.this, reviewInfo);
                            flow.addOnCompleteListener(flowTask -> {
                                // The flag is set when the flow completes, whether or not the user
                                // actually left a review, so the flow is not requested again.
                                preferenceHelper.setValue(HomeActivity.this, "alreadyShownRatingDialog", "1");
                            });
                        } else {
                            // If the Play review request fails, the app's own rating dialog is
                            // shown instead, and the flag is set at once so neither path repeats.
                            AddressRequests.showRatingDialog(HomeActivity.this, compositeDisposable, apiService, generalFunc.getMemberId(), true);
                            preferenceHelper.setValue(HomeActivity.this, "alreadyShownRatingDialog", "1");
                        }
                    });
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The profile is reloaded on every start, before super.onStart(), so code that runs
        // afterward sees the latest stored value.
        userProfileJson = generalFunctions.retrieveValue("User_Profile");
        super.onStart();
    }


}
