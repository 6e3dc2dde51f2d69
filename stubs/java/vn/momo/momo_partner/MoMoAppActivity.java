// Stand-in for the MoMo wallet app that the MoMo partner SDK opens (no served library or app exists).
// It answers every request as not paid (status 1, cancelled by the user) unless a test armed the next
// answer through AppMoMoLib.approveNextRequestForTest.
package vn.momo.momo_partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MoMoAppActivity extends Activity {

    private static String approvedPhoneNumber;
    private static String approvedToken;

    static synchronized void armApproval(String phoneNumber, String token) {
        approvedPhoneNumber = phoneNumber;
        approvedToken = token;
    }

    private static synchronized String[] takeApproval() {
        if (approvedToken == null) {
            return null;
        }
        String[] approval = {approvedPhoneNumber, approvedToken};
        approvedPhoneNumber = null;
        approvedToken = null;
        return approval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent result = new Intent();
        String env = getIntent().getStringExtra("env");
        result.putExtra("env", env == null ? "app" : env);

        String[] approval = takeApproval();
        if (approval != null) {
            result.putExtra("status", 0);
            result.putExtra("message", "Thành công");
            result.putExtra("phonenumber", approval[0]);
            result.putExtra("data", approval[1]);
        } else {
            result.putExtra("status", 1);
            result.putExtra("message", "Giao dịch đã bị hủy");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
