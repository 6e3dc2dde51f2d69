/*
 * Builds its screen in code: a title from createTitledContent, a line naming the trip, a five-star
 * bar, a comment box and a submit button. Submitting sends the member id, trip id, star count,
 * trimmed comment and user type through sendWithLoader. The reply's action key decides between the
 * success path and showing the server's message. The back key and a successful rating both go
 * through openHome, which clears the stack above the home screen.
 */
package com.torrovik.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.AppConstants;
import com.event.RatingSubmittedEvent;
import com.zenvitor.files.GeneralFunctions;

import org.greenrobot.eventbus.EventBus;

/**
 * Rating of a finished trip (extra "tripId"): one to five stars and an optional comment, sent with
 * submitRating. A successful rating posts RatingSubmittedEvent and opens the home screen; leaving
 * without rating opens it too, since the trip screen is gone by then.
 */
public class RatingActivity extends BaseActivity {

    /**
     * Stays empty when the extra is missing, so the trip label and the request then carry an empty
     * trip id.
     */
    private String tripId = "";
    private RatingBar ratingBar;
    private EditText commentBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("tripId") != null) {
            tripId = getIntent().getStringExtra("tripId");
        }
        LinearLayout content = createTitledContent(generalFunc.getLabel("Đánh giá chuyến đi", "LBL_RATE_TRIP"));

        TextView trip = new TextView(this);
        trip.setText(generalFunc.getLabel("Chuyến đi", "LBL_TRIP_TXT") + " #" + tripId);
        content.addView(trip);

        ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // Starts at five stars, so a user who only presses submit sends a rating of 5.
        ratingBar.setRating(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(ratingBar, params);

        commentBox = new EditText(this);
        commentBox.setHint(generalFunc.getLabel("Nhận xét của bạn", "LBL_WRITE_COMMENT_HINT_TXT"));
        content.addView(commentBox);

        Button submit = new Button(this);
        submit.setText(generalFunc.getLabel("Gửi đánh giá", "LBL_BTN_SUBMIT_TXT"));
        submit.setOnClickListener(v -> submitRating());
        content.addView(submit);

        setContentView(content);
    }

    private void submitRating() {
        // With whole-star steps the rating is already a whole number; rounding keeps a float such
        // as 4.9999 from truncating to 4. Zero stars, reached by dragging the bar fully left, is
        // refused below.
        int stars = Math.round(ratingBar.getRating());
        if (stars < 1) {
            generalFunc.showGeneralMessage("", generalFunc.getLabel("Vui lòng chọn số sao", "LBL_ERROR_RATING_DIALOG_TXT"));
            return;
        }
        sendWithLoader(apiService.submitRating(generalFunc.getMemberId(), tripId, String.valueOf(stars),
                commentBox.getText().toString().trim(), AppConstants.USER_TYPE), response -> {
            if (GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response)) {
                EventBus.getDefault().post(new RatingSubmittedEvent(tripId));
                openHome();
            } else {
                String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response);
                if (TextUtils.isEmpty(message)) {
                    generalFunc.showError();
                } else {
                    // The server message serves as both label key and default, so a known key is
                    // translated and any other text is shown as sent.
                    generalFunc.showGeneralMessage("", generalFunc.getLabel(message, message));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        openHome();
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing home screen, and finish() then
        // removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
