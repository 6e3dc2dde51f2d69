package com.zenvitor.files;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.AppConstants;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.network.APIService;
import com.network.ApiSubscriber;
import com.torrovik.user.EntryActivity;
import com.torrovik.user.RegisterActivity;
import com.ui.GenerateAlertBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Signs in with a phone number whose code was just confirmed (by the server or by Firebase). The
 * server is asked whether the number belongs to an account (CheckPhoneNumber, sent with the push
 * token): a known number ("Action" 1, the profile under "message") signs straight in and opens the
 * home screen; a new number ("Action" 0) opens RegisterActivity to finish the sign-up.
 */
public class PhoneLoginFlow {

    /** The country calling code of the numbers this sign-in accepts (local numbers start with 0). */
    private static final String COUNTRY_CODE = "+84";

    private final EntryActivity activity;
    private final CompositeDisposable disposables;
    private final APIService apiService;
    private final GeneralFunctions generalFunc;

    /**
     * The flow does not own the disposables. The caller's composite holds the pending check, so
     * clearing it cancels the request and its callbacks.
     */
    public PhoneLoginFlow(EntryActivity activity, CompositeDisposable disposables, APIService apiService) {
        this.activity = activity;
        this.disposables = disposables;
        this.apiService = apiService;
        this.generalFunc = new GeneralFunctions(activity);
    }

    /**
     * The spinner stays up until the server answers. onNext and onError both hide it.
     */
    public void login(String phone) {
        activity.showLoading(true, null);
        // The request goes out whether or not the push token could be read; without one it is null.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> checkPhoneNumber(phone, readToken(task)));
    }

    /**
     * A failed task, a null result or a thrown exception all give null, so the check still goes
     * out without a token.
     */
    private static String readToken(Task<InstanceIdResult> task) {
        try {
            if (task.isSuccessful() && task.getResult() != null) {
                return task.getResult().getToken();
            }
        } catch (Exception e) {
            util.log.Logger.logException(e);
        }
        return null;
    }

    private void checkPhoneNumber(String phone, String firebaseToken) {
        // The request runs on the IO scheduler and its reply is handled on the main thread, where
        // dialogs and activity starts are allowed.
        disposables.add(apiService.checkPhoneNumber(phone, firebaseToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<String>() {
                    @Override
                    public void onNext(String response) {
                        activity.showLoading(false, null);
                        handleResponse(phone, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.showLoading(false, null);
                        generalFunc.showError();
                    }
                }));
    }

    /**
     * An empty reply is handled like a failed request: an error is shown and no screen opens.
     */
    private void handleResponse(String phone, String response) {
        if (TextUtils.isEmpty(response)) {
            generalFunc.showError();
            return;
        }
        // Any reply that signIn does not handle is taken as an unknown number and leads to
        // registration.
        if (!signIn(activity, generalFunc, response)) {
            // a new number: the user completes the sign-up with a name and an e-mail
            Bundle bundle = new Bundle();
            // vId is "" unless the current Firebase user has exactly this number.
            bundle.putString("vId", firebaseUserId(phone));
            bundle.putString("vPhone", phone);
            bundle.putString("vCout", COUNTRY_CODE);
            new ActivityLauncher(activity).startAct(RegisterActivity.class, bundle);
        }
    }

    /**
     * A sign-in reply that carries the profile signs the user in; a blocked or deleted account gets
     * the alert that logs out. Returns false for any other reply, which the caller handles.
     */
    public static boolean signIn(Activity activity, GeneralFunctions generalFunc, String response) {
        // The message is read before branching. On success it holds the profile, and on refusal it
        // holds the label key that is compared below.
        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
        if (GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
            // The session, including the member id, is stored before the dialog opens.
            new UserSessionSaver(response, generalFunc, activity, true);
            new MessageDialog(activity, message, generalFunc).show();
        } else if ("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER".equalsIgnoreCase(message) || "LBL_ACC_DELETE_TXT".equalsIgnoreCase(message)) {
            // The alert cannot be dismissed by cancelling. Only button 1 logs out and restarts;
            // other button ids leave the session in place.
            GenerateAlertBox alertBox = generalFunc.showGeneralMessage("", generalFunc.getLabel("", message));
            alertBox.setCancelable(false);
            alertBox.setBtnClickListener(btnId -> {
                if (btnId == 1) {
                    generalFunc.logOutUser();
                    generalFunc.restartApp();
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /** The Firebase account of this number when the code was checked by Firebase, else "". */
    private static String firebaseUserId(String phone) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // No signed-in Firebase user, an empty number, or a number without the leading 0 all give
        // "".
        if (user == null || TextUtils.isEmpty(phone) || !phone.startsWith("0")) {
            return "";
        }
        return (COUNTRY_CODE + phone.substring(1)).equals(user.getPhoneNumber()) ? user.getUid() : "";
    }
}
