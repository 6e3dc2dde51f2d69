// Stand-in for the MoMo partner SDK (vn.momo.momo_partner.AppMoMoLib of com.github.momo-wallet:mobile-sdk),
// which no Maven repository serves. It keeps the SDK's calls; the "MoMo app" it opens is MoMoAppActivity,
// which answers "not paid" unless a test armed the next answer with approveNextRequestForTest.
package vn.momo.momo_partner;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class AppMoMoLib {

    public enum ENVIRONMENT { DEVELOPMENT, PRODUCTION }

    public enum ACTION { PAYMENT, MAP }

    public enum ACTION_TYPE { GET_TOKEN, LINK }

    private static AppMoMoLib instance;

    /** Request code of the activity result that carries the MoMo answer. */
    public int REQUEST_CODE_MOMO = 1000;

    private ENVIRONMENT environment = ENVIRONMENT.DEVELOPMENT;
    private ACTION action = ACTION.PAYMENT;
    private ACTION_TYPE actionType = ACTION_TYPE.GET_TOKEN;

    public static synchronized AppMoMoLib getInstance() {
        if (instance == null) {
            instance = new AppMoMoLib();
        }
        return instance;
    }

    public void setEnvironment(ENVIRONMENT environment) {
        this.environment = environment;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public void setActionType(ACTION_TYPE actionType) {
        this.actionType = actionType;
    }

    public ENVIRONMENT getEnvironment() {
        return environment;
    }

    public ACTION getAction() {
        return action;
    }

    public ACTION_TYPE getActionType() {
        return actionType;
    }

    /**
     * Opens the (stand-in) MoMo app with the payment request; its answer comes back to the
     * activity's onActivityResult with REQUEST_CODE_MOMO.
     */
    public void requestMoMoCallBack(Activity activity, Map<String, Object> params) {
        Intent intent = new Intent(activity, MoMoAppActivity.class);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        intent.putExtra("action", action.name());
        intent.putExtra("actionType", actionType.name());
        intent.putExtra("env", environment == ENVIRONMENT.PRODUCTION ? "production" : "development");
        activity.startActivityForResult(intent, REQUEST_CODE_MOMO);
    }

    /**
     * Test-only: the next request is answered as paid (status 0) with this phone number and token.
     * Without this call every request is answered as not paid.
     */
    public static void approveNextRequestForTest(String phoneNumber, String token) {
        MoMoAppActivity.armApproval(phoneNumber, token);
    }
}
