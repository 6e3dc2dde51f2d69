/*
 * Builds the SOS screen in code: a note, an alert button that sends the trip to the server, and a
 * button that opens the dialer.
 */
package com.torrovik.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AppConstants;
import com.zenvitor.files.GeneralFunctions;

/**
 * SOS during a trip (extras "TripId", "UserProfileJson"): alerts the passenger's emergency
 * contacts about the trip (sendAlertToEmergencyContacts), or dials the police number 113.
 */
public class ConfirmEmergencyTapActivity extends BaseActivity {

    /**
     * Stays empty when no "TripId" extra is given. The note then shows no trip number, and the
     * alert is sent with the empty id.
     */
    private String tripId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("TripId") != null) {
            tripId = getIntent().getStringExtra("TripId");
        }
        LinearLayout content = createTitledContent(generalFunc.getLabel("Khẩn cấp", "LBL_EMERGENCY"));

        TextView note = new TextView(this);
        // Example: trip "42" gives the note text followed by " (#42)".
        note.setText(generalFunc.getLabel("Thông báo cho người thân của bạn về chuyến đi này?", "LBL_EMERGENCY_SOS_TXT")
                + (TextUtils.isEmpty(tripId) ? "" : " (#" + tripId + ")"));
        content.addView(note);

        Button alertButton = new Button(this);
        alertButton.setText(generalFunc.getLabel("Gửi cảnh báo", "LBL_SEND_ALERT"));
        alertButton.setOnClickListener(v -> sendAlert());
        content.addView(alertButton);

        Button callButton = new Button(this);
        callButton.setText(generalFunc.getLabel("Gọi 113", "LBL_CALL_POLICE"));
        // ACTION_DIAL only fills the number into the phone app; the user still places the call.
        callButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:113"))));
        content.addView(callButton);

        setContentView(content);
    }

    private void sendAlert() {
        // On success, the server's message is shown as a label with a fixed default. A refusal
        // with no message falls back to the generic error; otherwise the message is shown as both
        // key and default.
        sendWithLoader(apiService.sendAlertToEmergencyContacts(generalFunc.getMemberId(), tripId), response -> {
            String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
            if (GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
                generalFunc.showGeneralMessage("", generalFunc.getLabel("Đã gửi cảnh báo", message));
            } else if (TextUtils.isEmpty(message)) {
                generalFunc.showError();
            } else {
                generalFunc.showGeneralMessage("", generalFunc.getLabel(message, message));
            }
        });
    }
}
