/*
 * Static helpers shared by the app's screens: view and keyboard tweaks, text checks and masking,
 * vi-VN date formatting, map marker animation and distance math, notifications, a rating dialog
 * and address geocoding. Most methods stand alone. The main multi-step flow is geocoding:
 * geocodeLocation runs the device Geocoder on an io thread through createGeocodeSingle and
 * geocodeLocally, and switches to geocodeWithServer when that result is marked failed or errors.
 * animateMarkerMove moves a marker frame by frame on a Handler and, for drivers, records
 * lastLatLng and starts animateMarkerRotation toward the bearing from computeBearing. Both
 * notification methods pick their tap intent through getRecentAppIntent and post under the same
 * id, so each replaces the previous one.
 */
package com.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zenvitor.files.AddressLookup;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.WakeLocker;
import com.torrovik.user.BaseActivity;
import com.torrovik.user.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.model.GVGeocodeItem;
import com.model.response.GVGeocodeResponse;
import com.model.response.GeocodeResponse;
import com.network.APIService;
import com.network.ApiClient;
import com.ui.MyProgressDialog;
import com.ui.editBox.MaterialEditText;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class AppUtils {

    public static MyProgressDialog progressDialog = null;
    public static String appSessionId = "APP_SESSION_ID";
    public static String deviceSessionId = "DEVICE_SESSION_ID";
    /**
     * Written only by animateMarkerMove when isDriver is true; it stays null until the first such
     * call and then holds the latest target position.
     */
    public static LatLng lastLatLng = null;

    /**
     * SimpleDateFormat patterns meant to be passed as the format argument of formatDate.
     */
    public static String dateFormatDmy = "dd-MM-yyyy";
    public static String dateTimeSqlFormat = "yyyy-MM-dd HH:mm:ss";
    public static String dateTimeFormatDmy = "dd-MM-yyyy HH:mm";
    public static String timeDateFormatDmy = "HH:mm dd-MM-yyyy";

    public static String profileImagePath = "/PassengerApp/ProfileImage";


    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates toward zero:
     * 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Wraps the current title in a span that covers its whole length, so the colour applies to
     * every character; the title is replaced, not styled in place.
     */
    public static void setMenuItemColor(MenuItem menuIte, int color) {
        SpannableString spanned = new SpannableString(menuIte.getTitle());
        spanned.setSpan(new ForegroundColorSpan(color), 0, spanned.length(), 0);
        menuIte.setTitle(spanned);
    }

    /**
     * Every run of whitespace, including tabs and newlines, becomes one space, but nothing is
     * trimmed: "  a\n\tb " becomes " a b ".
     */
    public static String collapseWhitespace(String str) {
        return str.replaceAll("\\s+", " ");
    }

    public static int newViewId() {
        return View.generateViewId();
    }

    /**
     * Hard-coded string; it is not read from the installed package's version info.
     */
    public static String getAppVersion() {
        return "9.17";
    }

    /**
     * TYPE_NULL keeps the soft keyboard from opening, and the listener returning true consumes
     * every touch, so no cursor, selection or touch-driven click listener on this view runs.
     */
    public static void disableEditing(EditText editText) {

        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);

        editText.setOnTouchListener((view, event) -> {
            return true;
        });

    }

    public static boolean isMaterialTextFilled(MaterialEditText editText) {
        // True only when the text has at least one non-whitespace character; a field holding only
        // spaces counts as empty.
        return !getTrimmedText(editText).trim().equals("") && !TextUtils.isEmpty(editText.getText());
    }

    public static boolean isNonBlank(String value) {
        // value must not be null, because trim runs before the TextUtils check; "  " gives false
        // and " a " gives true.
        return !value.trim().equals("") && !TextUtils.isEmpty(value);
    }

    public static boolean hasEditTextContent(EditText editText) {
        return !getTrimmedEditText(editText).trim().equals("");
    }

    public static String getTrimmedText(MaterialEditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getTrimmedEditText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Always returns false, letting a validation method set the error and return its result in one
     * statement.
     */
    public static boolean showFieldError(MaterialEditText editText, String message) {
        editText.setError(message);
        return false;
    }

    /**
     * Keeps the last four characters and replaces the rest with X: for "12345678", i > 3 keeps
     * indices 4 to 7, giving "XXXX5678". A string of four or fewer characters comes back unchanged
     * and "" gives "".
     */
    public static String maskAllButLastFour(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > str.length() - 5) {
                stringBuilder.append(str.charAt(i));
            } else {
                stringBuilder.append("X");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A new formatter per call; the vi-VN locale affects only locale-sensitive fields such as
     * month or weekday names, and the device's default time zone applies.
     */
    public static String formatDate(String format, Date date) {
        return new SimpleDateFormat(format, new Locale("vi", "VN")).format(date);
    }

    /** Hides the soft keyboard of the focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token, so the hide
            // request has a window to act on.
            view = activity.getWindow().getDecorView();
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setKeyboardAlwaysHidden(Activity activity) {
        if (activity == null) return;
        // ALWAYS_HIDDEN keeps the soft keyboard closed whenever this window gains focus, not just
        // once.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Changes the process-wide default Locale and this context's Resources, so later formatting
     * with the default locale and string lookups through these Resources use vi-VN; the fresh
     * Configuration sets only the locale.
     */
    public static void setVietnameseLocale(Context context) {
        Locale locale = new Locale("vi", "VN");
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * The Handler binds to the calling thread's Looper, so call this on the main thread. flag
     * chooses whether the marker is hidden or shown once the 500 ms move ends. For drivers it also
     * stores the target in lastLatLng and starts a 1000 ms rotation alongside the move.
     */
    public static void animateMarkerMove(final Marker marker, final LatLng finalPosition, boolean flag, GoogleMap gMap,
                                         boolean isDriver) {
        if (marker == null || finalPosition == null || gMap == null) {
            return;
        }
        final LatLng endPosition = finalPosition;

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        final float durationInMs = 500;
        final boolean hideMarker = flag;

        // The start point is the marker position passed through the map projection to screen
        // pixels and back, so it is the on-screen location snapped to a pixel.
        Projection proj = gMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startPosition = proj.fromScreenLocation(startPoint);

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // The linear interpolator returns t unchanged: at 250 ms, v is 0.5 and the marker
                // sits halfway along both latitude and longitude.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                LatLng currentPosition = new LatLng(
                        startPosition.latitude * (1 - v) + endPosition.latitude * v,
                        startPosition.longitude * (1 - v) + endPosition.longitude * v);

                marker.setPosition(currentPosition);

                // Repeat till progress is complete
                if (v < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility is set only after the final frame, so the marker stays as it was
                    // during the move.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
        // Rotation runs in parallel with the move, and its bearing is taken from the projected
        // start position, not from lastLatLng.
        if (isDriver == true) {
            lastLatLng = finalPosition;
            float bearing = (float) computeBearing(startPosition, finalPosition);
            animateMarkerRotation(marker, bearing);
        }

    }

    /**
     * Initial great-circle bearing in degrees, 0 to 360 clockwise from north, with radians
     * converted using 3.14159. From (0,0) to (0,1): y = sin(dLon) > 0 and x = 0, so atan2 gives 90
     * (east). Heading due south gives 180, and a westward result of -90 becomes 270 after the
     * (brng + 360) % 360 step.
     */
    public static double computeBearing(LatLng startPosition, LatLng finalPos) {
        double PI = 3.14159;
        double lat1 = startPosition.latitude * PI / 180;
        double long1 = startPosition.longitude * PI / 180;
        double lat2 = finalPos.latitude * PI / 180;
        double long2 = finalPos.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Blends linearly from the marker's current rotation to the target over 1000 ms, re-posting
     * about every 16 ms until t reaches 1, so the last frame sets a value at or just past the
     * target.
     */
    public static void animateMarkerRotation(final Marker marker, final float rotation) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final float duration = 1000;

        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                float rot = t * rotation + (1 - t) * startRotation;
                // Only an intermediate value below -180 is changed, to half of itself: -200
                // becomes -100. Any other value is applied as it is.
                float bearing = -rot > 180 ? rot / 2 : rot;
                marker.setRotation(bearing);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Haversine distance on a sphere of mean radius 6371 km, returned in kilometres. One degree of
     * latitude at a fixed longitude gives a = sin^2(0.0087266) ≈ 7.615e-5, c ≈ 0.017453 and d ≈
     * 111.19 km.
     */
    public static double computeHaversineDistanceKm(double lat1, double lon1, double lat2, double lon2) {

        double Radius = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);

        double c = 2 * Math.asin(Math.sqrt(a));

        double d = Radius * c;
        return d;
    }

    /**
     * Divides by the physical horizontal dpi over 160 rather than by the density factor dpToPx
     * uses, so the two need not round-trip: 100 px at xdpi 320 gives 50.
     */
    public static int pxToDp(Context context, float px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * message may be JSON: its "Text" value becomes the body, and when that is empty the raw
     * message is shown instead. A wake lock is held from start to finish so the posting runs with
     * the device awake.
     */
    public static void showSimpleNotification(Context context, String message) {
        WakeLocker.acquire(context);
        Intent i;
        // getRecentAppIntent rescans the recent tasks on each call, so the check and the
        // assignment each make a scan.
        if (AppUtils.getRecentAppIntent(context) != null) {
            i = AppUtils.getRecentAppIntent(context);
        } else {
            i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // refresh its extras. FLAG_IMMUTABLE is added on API 23 and later, where the platform
        // accepts it.
        PendingIntent intent = PendingIntent.getActivity(context, 0, i, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.app_name);
        String contentText = GeneralFunctions.getJsonValue("Text", message);
        // Uses the package-name channel id, the same string getDriverNotificationChannelId returns
        // below API 26; no channel is created here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.torrovik.user")
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.white))
                .setContentTitle((CharSequence) title)
                .setContentText(TextUtils.isEmpty(contentText) ? message : contentText)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 11, shared with showNotification, so any new notification from either method
        // replaces the one shown.
        notificationManager.notify(11, builder.build());
        WakeLocker.release();
    }

    public static void showAppNotification(Context context, String message) {
        // Shortcut that uses the app name as the title and the message as plain body text, with no
        // JSON extraction.
        showNotification(context, context.getString(R.string.app_name), message);
    }

    public static void showNotification(Context context, String title, String message) {
        WakeLocker.acquire(context);
        // Null or empty title falls back to the app name; unlike showSimpleNotification, the
        // message is shown verbatim.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        Intent i;
        if (AppUtils.getRecentAppIntent(context) != null) {
            i = AppUtils.getRecentAppIntent(context);
        } else {
            i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }


        PendingIntent intent = PendingIntent.getActivity(context, 0, i, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.torrovik.user")
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.white))
                .setContentTitle((CharSequence) title)
                .setContentText(message)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(11, builder.build());
        WakeLocker.release();
    }

    /**
     * Scans up to 1024 recent tasks for one whose base intent belongs to this package. The loop
     * does not stop at a match, so the last matching entry wins. setFlags replaces that intent's
     * flags with NEW_TASK alone, and the method returns null when nothing matches. Recent platform
     * releases report only the caller's own tasks here.
     */
    public static Intent getRecentAppIntent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> taskInfos = am.getRecentTasks(1024, 0);
        String ourPackageName = context.getPackageName();
        Intent recentAppIntent = null;
        if (!taskInfos.isEmpty()) {
            for (int i = 0; i < taskInfos.size(); i++) {
                ActivityManager.RecentTaskInfo info = taskInfos.get(i);
                if (info.baseIntent.getComponent().getPackageName().equals(ourPackageName)) {
                    recentAppIntent = info.baseIntent;
                    recentAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }
        return recentAppIntent;
    }

    public static void showRatingDialog(Context context, io.reactivex.disposables.CompositeDisposable mCompositeDisposable, APIService apiService, final String memberAPI, boolean isKnowStatusAlways) {
        try {
            final String feedbackTitle = "[APP_RATING] Feedback";
            // Ratings of 4.0 and above count as positive for the dialog. The session count passed
            // is 1 when isKnowStatusAlways is true and 20 otherwise; the store link is built from
            // this app's package name.
            new com.codemybrainsout.ratingdialog.RatingDialog.Builder(context).threshold(4.0f)
                    .session(isKnowStatusAlways ? 1 : 20)
                    .title(String.format(context.getString(R.string.rating_title), context.getString(R.string.app_name)))
                    .titleTextColor(R.color.black)
                    .positiveButtonText(context.getString(R.string.rating_not_now))
                    .negativeButtonText(context.getString(R.string.rating_never))
                    .positiveButtonTextColor(R.color.appThemeColor_2)
                    .negativeButtonTextColor(R.color.gray_darker)
                    .formTitle(context.getString(R.string.rating_submit_feedback_title))
                    .formHint(context.getString(R.string.rating_feedback_hint))
                    .formSubmitText(context.getString(R.string.rating_submit))
                    .formCancelText(context.getString(R.string.rating_cancel))
                    .ratingBarColor(R.color.appThemeColor_3)
                    .playstoreUrl("market://details?id=" + context.getPackageName())
                    .onRatingBarFormSumbit(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedbackComments) {
                            // Submitted feedback goes to sendContactQuery with the fixed feedback
                            // title and AppConstants.userType, on an io thread, with results
                            // observed on the main thread. It is tracked in the caller's
                            // CompositeDisposable, so clearing that disposable drops the request.
                            mCompositeDisposable.add(apiService.sendContactQuery(AppConstants.userType, memberAPI, feedbackComments, feedbackTitle)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                                        @Override
                                        public void onNext(Object o) {
                                            onNext((String) o);
                                        }

                                        public void onNext(String responseString) {
                                            Toast.makeText(context,
                                                    context.getString(R.string.message_thank_you_for_your_feedback), Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Failure shows the same thank-you toast as success,
                                            // so the user sees no difference between the two.
                                            Toast.makeText(context,
                                                    context.getString(R.string.message_thank_you_for_your_feedback), Toast.LENGTH_LONG).show();

                                        }

                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    }));
                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is only printed; no dialog
            // appears and nothing is rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Tries the device Geocoder first. The server lookup runs when the device result is flagged
     * failed or the stream errors, and languageCode is used only by that server lookup. The
     * listener gets either result on the main thread. The loading indicator is shown in onStart
     * and hidden before either branch continues.
     */
    public static void geocodeLocation(BaseActivity baseActivity, io.reactivex.disposables.CompositeDisposable disposable, String address, String languageCode, double lat, double lng, String requestTag, Object requestExtra, AddressLookup.LocationResultListener listener) {
        disposable.add(createGeocodeSingle(baseActivity, address, lat, lng)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onNext((GeocodeResponse) o);
                    }

                    public void onNext(GeocodeResponse response) {
                        baseActivity.showLoading(false, null);
                        // The device geocoder failed, so ask the place server instead
                        if (response.getIsFailed()) {
                            geocodeWithServer(baseActivity, disposable, new GeneralFunctions(baseActivity), address, languageCode, lat, lng, requestTag, requestExtra, listener);
                            return;
                        }

                        // Device results pass the Address's toString as the original response,
                        // plus the state and country names.
                        listener.onLocationResult(response.getFormattedAddress(),
                                response.getLocationLat(),
                                response.getLocationLon(),
                                response.getOriginalResponse(),
                                response.getStateName(),
                                response.getCountryName(),
                                requestTag, requestExtra);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only recorded, not reported; control falls through to the
                        // server lookup with the same arguments.
                        e.fillInStackTrace();
                        baseActivity.showLoading(false, null);
                        geocodeWithServer(baseActivity, disposable, new GeneralFunctions(baseActivity), address, languageCode, lat, lng, requestTag, requestExtra, listener);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        baseActivity.showLoading(true, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    private static Observable<GeocodeResponse> createGeocodeSingle(Context context, String address, double lat, double lng) {
        // defer postpones geocodeLocally until subscription, so the blocking Geocoder call runs on
        // the io scheduler chosen by geocodeLocation, not on the caller's thread.
        return Observable.defer(new Callable<ObservableSource<? extends GeocodeResponse>>() {
            @Override
            public ObservableSource<? extends GeocodeResponse> call() {
                try {
                    return Observable.just(geocodeLocally(context, address, lat, lng));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Reverse lookup is chosen only when locationName is empty and both coordinates are non-zero;
     * every other case is a forward lookup by name. ("", 10.7, 106.6) is looked up by coordinates,
     * and ("some street", 10.7, 106.6) by name. Any exception is turned into a failed response
     * rather than propagated.
     */
    private static GeocodeResponse geocodeLocally(Context context, String locationName, double lat, double lng) {
        GeocodeResponse geocodeResponse = new GeocodeResponse();
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = (TextUtils.isEmpty(locationName) && lat != 0 && lng != 0) ? geocoder.getFromLocation(lat, lng, 1) : geocoder.getFromLocationName(locationName, 1);
            // An empty result list throws here and lands in the catch, producing a failed
            // response.
            Address result = (Address) addresses.get(0);
            List<String> addressStringElements = new ArrayList<>();
            // Address line indexes are inclusive up to getMaxAddressLineIndex, which is -1 when
            // there are no lines, leaving the joined address empty.
            for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                addressStringElements.add(result.getAddressLine(i));
            }
            String state_name = result.getAdminArea();
            String country = result.getCountryName();
            geocodeResponse.setIsFailed(false);
            geocodeResponse.setOriginalResponse(result.toString());
            geocodeResponse.setFormattedAddress(TextUtils.join(", ", addressStringElements));
            // Forward lookups report the found coordinates; reverse lookups echo the input
            // coordinates.
            geocodeResponse.setLocationLat(!TextUtils.isEmpty(locationName) ? result.getLatitude() : lat);
            geocodeResponse.setLocationLon(!TextUtils.isEmpty(locationName) ? result.getLongitude() : lng);
            geocodeResponse.setStateName(state_name);
            geocodeResponse.setCountryName(country);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed response carries the inputs back as address and coordinates, with state and
            // country left unset.
            geocodeResponse.setIsFailed(true);
            geocodeResponse.setFormattedAddress(locationName);
            geocodeResponse.setLocationLat(lat);
            geocodeResponse.setLocationLon(lng);
        }

        return geocodeResponse;
    }

    /**
     * Uses the same rule as geocodeLocally to choose between a lookup by coordinates and one by
     * name. ApiClient.getService receives the label read for LBL_PLACE_API, and each request
     * receives the label for LBL_PLACE_API_KEY.
     */
    private static void geocodeWithServer(Context context, io.reactivex.disposables.CompositeDisposable disposable, GeneralFunctions generalFunctions, String address, String languageCode, double lat, double lng, String requestTag, Object requestExtra, AddressLookup.LocationResultListener listener) {
        String geocodeUrl = "https://geo.example/";
        String geocodeApiKey = generalFunctions.getLabel(geocodeUrl, "LBL_PLACE_API");
        String geocodeEndPointKey = generalFunctions.getLabel(geocodeUrl, "LBL_PLACE_API_KEY");
        io.reactivex.Observable<GVGeocodeResponse> call = (TextUtils.isEmpty(address) && lat != 0 && lng != 0)
                ? ApiClient.getService(geocodeApiKey).getGeocodeLocationByLatlng(geocodeEndPointKey, lat, lng, languageCode)
                : ApiClient.getService(geocodeApiKey).getGeocodeLocationByName(geocodeEndPointKey, address, languageCode);
        // Only the last observeOn decides where the observer runs, so every callback below runs on
        // the main thread.
        disposable.add(call
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onNext((GVGeocodeResponse) o);
                    }

                    public void onNext(GVGeocodeResponse geocodeRes) {
                        // The loading indicator is toggled only when the context is a
                        // BaseActivity.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoading(false, null);
                        }
                        // An empty data list ends silently: the loading indicator is hidden but
                        // the listener is never called.
                        if (geocodeRes.getData().size() > 0) {
                            GVGeocodeItem geocodeItem = (GVGeocodeItem) geocodeRes.getData().get(0);
                            // Server results give an empty original response and a null country,
                            // unlike the device path.
                            listener.onLocationResult(geocodeItem.getAddress(),
                                    geocodeItem.getLocLat(),
                                    geocodeItem.getLocLng(),
                                    "",
                                    geocodeItem.getStateName(),
                                    null,
                                    requestTag, requestExtra);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoading(false, null);
                        }
                        // On error the listener is never called; the user sees only the generic
                        // error from GeneralFunctions.
                        generalFunctions.showError();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoading(true, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Reads an invoice record passed between screens (keys named as the TaxInfo fields: id,
     * userName, companyName, companyAddress, taxID, email, iDefault); null when there is none.
     */
    public static com.model.TaxInfo toTaxInfo(java.util.Map<String, String> info) {
        if (info == null || info.isEmpty()) {
            return null;
        }
        // The map is serialized to JSON and parsed back as TaxInfo, so keys must match its field
        // names, and keys it lacks are ignored.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(info), com.model.TaxInfo.class);
    }

    public static boolean isPubnubEnabled(GeneralFunctions generalFunctions) {
        // A null GeneralFunctions gives false. The stored profile's flag must equal "Yes" ignoring
        // case; any other value, or none, counts as disabled.
        return (generalFunctions != null && "Yes".equalsIgnoreCase(GeneralFunctions.getJsonValue("ENABLE_PUBNUB", generalFunctions.retrieveValue("User_Profile"))));
    }

    /**
     * On API 26 and later the high-importance channel is created only if absent, so repeated calls
     * are cheap. Settings the user has changed are kept because an existing channel is left alone.
     * The id is returned even when the NotificationManager is null; below 26 the plain
     * package-name id is returned.
     */
    public static String getDriverNotificationChannelId(Context context) {
        String id = null;

        if (Build.VERSION.SDK_INT >= 26) {
            id = "com.torrovik.user" + "_driver_pick_up_location_near_by_notification_id";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = null;
            if (notificationManager != null) {
                if (notificationManager.getNotificationChannel(id) == null) {
                    mChannel = new NotificationChannel(
                            id, "Thông báo tài xế đến gần điểm đón", NotificationManager.IMPORTANCE_HIGH);
                    // A single zero-length pattern with vibration enabled.
                    mChannel.setVibrationPattern(new long[]{0L});
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        } else {
            id = "com.torrovik.user";
        }
        return id;
    }

    /**
     * Distance in metres from the platform's Location.distanceTo, an ellipsoid-based float widened
     * to double. The provider strings are only labels. computeHaversineDistanceKm returns
     * kilometres instead.
     */
    public static double computeLocationDistanceMeters(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        Location startPoint = new Location("location A");
        startPoint.setLatitude(startLatitude);
        startPoint.setLongitude(startLongitude);
        Location endPoint = new Location("location B");
        endPoint.setLatitude(endLatitude);
        endPoint.setLongitude(endLongitude);

        return startPoint.distanceTo(endPoint);
    }

    public static boolean isImageAtLeast256(String filePath) {
        // inJustDecodeBounds reads only the image header, so no pixel memory is allocated. An
        // unreadable file leaves width and height at -1, which gives false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Both sides must reach 256: a 300x200 image gives false.
        return width >= 256 && height >= 256;
    }

    public static boolean hasCamera(Activity activity) {
        // CAMERA_ANY counts a camera facing either way or an external one; a null activity gives
        // false.
        return activity != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static String getFileExtension(String path) {
        // The path is turned into a file URI first so characters such as spaces are encoded before
        // MimeTypeMap looks for an extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        if (TextUtils.isEmpty(extension)) {
            int lastDotIndex = path.lastIndexOf(".") + 1;
            // A trailing dot makes lastDotIndex equal the length, so the extension stays as
            // MimeTypeMap returned it.
            if (lastDotIndex < path.length()) {
                extension = path.substring(lastDotIndex);
            }
        }
        // Non-empty results are lower-cased, so "a/Photo.JPG" gives "jpg"; an empty result is
        // returned unchanged.
        return (!TextUtils.isEmpty(extension)) ? extension.toLowerCase() : extension;
    }

}
