package com.zenvitor.files;

import android.app.Activity;
import android.text.TextUtils;

import com.common.AppConstants;
import com.common.AppUtils;

import org.json.JSONObject;

/**
 * Stores the session of a user who has just signed in or registered. The response JSON carries
 * the profile under "message" (a bare profile JSON is accepted too). The constructor does the work.
 */
public class UserSessionSaver {

    public UserSessionSaver(String responseJson, GeneralFunctions generalFunc, Activity activity, boolean storeUserId) {
        // If "message" holds no JSON object but the top level has iUserId, the whole response is
        // taken as the profile.
        String profile = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseJson);
        if (GeneralFunctions.getJsonObject(AppConstants.MESSAGE_KEY, responseJson) == null
                && GeneralFunctions.hasJsonKey("iUserId", responseJson)) {
            profile = responseJson;
        }
        // Without a profile nothing is stored, not even the labels.
        if (TextUtils.isEmpty(profile)) {
            return;
        }

        generalFunc.storeData(GeneralFunctions.USER_PROFILE_KEY, profile);
        // Only callers that pass true overwrite the stored member id. PhoneLoginFlow.signIn passes
        // true.
        if (storeUserId) {
            generalFunc.storeData(GeneralFunctions.MEMBER_ID_KEY, GeneralFunctions.getJsonValue("iUserId", profile));
        }

        String sessionId = GeneralFunctions.getJsonValue("tSessionId", profile);
        // The session id, language and currency are written only when present, so a missing field
        // keeps the earlier value.
        if (!TextUtils.isEmpty(sessionId)) {
            generalFunc.storeData(AppUtils.appSessionId, sessionId);
        }
        String language = GeneralFunctions.getJsonValue("vLang", profile);
        if (!TextUtils.isEmpty(language)) {
            generalFunc.storeData(AppConstants.languageCodeKey, language);
        }
        String currency = GeneralFunctions.getJsonValue("vCurrencyPassenger", profile);
        if (!TextUtils.isEmpty(currency)) {
            generalFunc.storeData(AppConstants.defaultCurrencyValueKey, currency);
        }
        // labels sent with the sign-in replace the stored ones
        JSONObject labels = GeneralFunctions.getJsonObject("LanguageLabels", responseJson);
        // An absent or empty labels object keeps the stored labels.
        if (labels != null && labels.length() > 0) {
            generalFunc.storeData(AppConstants.languageLabelsKey, labels.toString());
        }
    }
}
