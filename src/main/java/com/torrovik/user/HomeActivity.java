/*
 * Shows a four-tab home screen whose fragments are built once from the stored user profile JSON
 * and swapped into one container when a tab is selected. On creation it reads the profile, may
 * start a one-time server popup check, and opens MainActivity on top when the profile's trip
 * details show an active or ongoing trip. Two seconds later it may ask for a Play in-app review,
 * falling back to the app's own rating dialog if that request fails. Preference flags gate the
 * review prompt, the popup check and a once-a-day limit on showing the popup.
 */
package com.torrovik.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.common.AppConstants;
import com.common.AppPreferences;
import com.common.AppUtils;
import com.dialog.PopupDialog;
import com.zalnevan.AccountFragment;
import com.zalnevan.HistoryContentFragment;
import com.zalnevan.HomeFragment;
import com.zalnevan.NotifiFragment;
import com.zenvitor.files.GeneralFunctions;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.model.response.PagingResponse;

import java.util.ArrayList;
import java.util.Date;

import me.yokeyword.fragmentation.SupportFragment;

public class HomeActivity extends BaseSupportActivity {
    /**
     * Raw JSON of the stored user profile; fields are pulled out with getJsonValue, and fragments
     * receive the string as it was at creation.
     */
    String userProfile = "";
    GeneralFunctions prefs;
    public boolean isUfx = false;
    /**
     * The "Ride" default is overwritten in onCreate by the profile's APP_TYPE value.
     */
    public String appType = "Ride";
    String tripId = "";
    /**
     * List index matches bottom navigation position 0 to 3, so selectTab indexes it directly with
     * the tab position.
     */
    private ArrayList<SupportFragment> fragments;
    private PopupDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        prefs = new GeneralFunctions(getApplicationContext());
        userProfile = prefs.retrieveValue("User_Profile");
        checkPopup();
        this.isUfx = getIntent().getBooleanExtra("isufx", false);
        this.appType = GeneralFunctions.getJsonValue("APP_TYPE", this.userProfile);
        if (getIntent().hasExtra("tripId")) {
            this.tripId = getIntent().getStringExtra("tripId");
        }
        String TripDetails = GeneralFunctions.getJsonValue("TripDetails", this.userProfile);
        String vTripStatus = GeneralFunctions.getJsonValue("vTripStatus", this.userProfile);
        // Runs before the trip check so the home tabs are already in place beneath MainActivity if
        // it is opened.
        setupBottomNavigation();
        // Example: TripDetails non-empty and vTripStatus "On Going Trip" sets tripId from iTripId
        // and starts MainActivity; this activity is not finished, so it stays underneath. Any
        // other status, or empty details, stays on the home tabs.
        if (TripDetails != null && !TripDetails.equals("") && vTripStatus != null && (vTripStatus.equals("Active") || vTripStatus.equals("On Going Trip"))) {
            this.tripId = GeneralFunctions.getJsonValue("iTripId", TripDetails);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("cartype", "gocar");
            startActivity(intent);
        }
        // show rating popup
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires two seconds later, possibly after the activity began closing,
                // and both review paths need a live activity.
                if (isFinishing() || isDestroyed()) return;
                final String alreadyShownRatingDialog = AppPreferences.Companion.getString(HomeActivity.this, "alreadyShownRatingDialog", "0");
                final String shouldShowRatingDialog = AppPreferences.Companion.getString(HomeActivity.this, "shouldShowRatingDialog", "0");

                // With both defaults "0", the prompt appears only once shouldShowRatingDialog has
                // been stored as "1" and alreadyShownRatingDialog has not.
                if ("0".equals(alreadyShownRatingDialog) && "1".equals(shouldShowRatingDialog)) {
                    ReviewManager manager = ReviewManagerFactory.create(HomeActivity.this);
                    Task<ReviewInfo> request = manager.requestReviewFlow();

                    // The completion listener handles both success and an unsuccessful task.
                    request.addOnCompleteListener(task -> {
                        launchReview(manager, task);
                    });
                }
            }

            // On a successful request the obtained ReviewInfo launches the Play flow; on failure
            // the app's own rating dialog is shown and the flag is set at once.
            private void launchReview(ReviewManager manager, Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(HomeActivity.this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        markRatingShown(task2);
                    });
                } else {
                    AppUtils.showRatingDialog(HomeActivity.this, compositeDisposable, apiService, generalFunc.getMemberId(), true);
                    AppPreferences.Companion.putString(HomeActivity.this, "alreadyShownRatingDialog", "1");
                }
            }

            // Called whatever the outcome of the launched flow, so the review is not requested
            // again on later launches.
            private void markRatingShown(Task<Void> task2) {
                AppPreferences.Companion.putString(HomeActivity.this, "alreadyShownRatingDialog", "1");
            }

        }, 2000);

    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Reloads the profile string on each start; fragments created earlier keep the copy they
        // were given.
        this.userProfile = prefs.retrieveValue("User_Profile");

        super.onStart();
    }

    private void setupBottomNavigation() {
        AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);
        fragments = new ArrayList<>();
        // Adding order must match the item order below, since tab position selects the fragment by
        // index.
        fragments.add(HomeFragment.newInstance(userProfile));
        fragments.add(HistoryContentFragment.newInstance(userProfile));
        fragments.add(new NotifiFragment());
        fragments.add(AccountFragment.newInstance(userProfile));
        // Home, index 0, is the first fragment shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragments.get(0))
                .commit();
        // Create bottom navigation items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getString(R.string.label_home), R.drawable.home);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getString(R.string.label_history), R.drawable.history);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getString(R.string.label_notification), R.drawable.notifi);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getString(R.string.label_personal), R.drawable.account);

        // Add items to bottom navigation
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        // Default settings
        bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
        bottomNavigation.setInactiveColor(Color.parseColor("#8F8F8F"));
        bottomNavigation.setAccentColor(Color.parseColor("#25a31d"));
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set callback for item selection
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> selectTab(position, wasSelected));
    }

    /**
     * wasSelected is ignored, so tapping the current tab replaces its fragment again. If commit
     * throws IllegalStateException, for example after the activity state was saved, the same
     * replace is retried with commitAllowingStateLoss.
     */
    private boolean selectTab(int position, boolean wasSelected) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragments.get(position))
                    .commit();
        } catch (IllegalStateException e) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragments.get(position))
                    .commitAllowingStateLoss();
        }
        return true;
    }

    /**
     * The checked flag is stored before the request runs, so a failed or empty response is never
     * retried. The response is fetched on the io scheduler, parsed on computation, then handled on
     * the main thread.
     */
    public void checkPopup() {
        // check if was already popped up
        if (AppPreferences.Companion.isPopupChecked(this)) {
            return;
        }
        AppPreferences.Companion.setPopupChecked(this, true);
        compositeDisposable.add(
                apiService.checkPopup(prefs.getMemberId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map(new io.reactivex.functions.Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String response) {
                                PagingResponse pagingResponse = new PagingResponse();
                                // A null or empty response is marked as an error so showPopup
                                // skips it.
                                if (response != null && !response.equals("")) {
                                    pagingResponse.setDataAvailable(GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response));
                                    pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                                } else {
                                    pagingResponse.setError(true);
                                }
                                return pagingResponse;
                            }
                        })
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                showPopup((PagingResponse) o);
                            }

                            public void showPopup(PagingResponse pagingResponse) {
                                if (!pagingResponse.isError() && pagingResponse.isDataAvailable()) {
                                    String lastTimePoppedUpTimeStamp = AppPreferences.Companion.getString(HomeActivity.this, "lastTimePoppedUp", "0");
                                    // A missing timestamp and the default "0" both give 0, so the
                                    // first successful response always passes the time check.
                                    long dateMillis = !TextUtils.isEmpty(lastTimePoppedUpTimeStamp) ? Long.parseLong(lastTimePoppedUpTimeStamp) : 0;
                                    // show at most once a day
                                    if (new Date().getTime() - dateMillis > 86400000L) {
                                        HomeActivity.this.showPopupDialog();
                                        // popupDialog stays null if showPopupDialog returned
                                        // before any dialog was ever created; the timestamp is
                                        // saved either way.
                                        if (popupDialog != null) popupDialog.loadHtml(pagingResponse.getMessage());
                                        AppPreferences.Companion.putString(HomeActivity.this, "lastTimePoppedUp", String.valueOf(new Date().getTime()));
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        })
        );
    }

    /**
     * Skips showing on a closing activity; construction or show failures are printed and not
     * thrown, so the observer callback finishes normally.
     */
    private void showPopupDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            popupDialog = new PopupDialog(this);
            popupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
