/*
 * Builds its layout in code: a bold title above a frame that fills the rest of the screen. On
 * first creation only, it places a booking-list fragment in that frame, with the list type and the
 * caller's profile JSON as its arguments. Back either follows the normal stack or restarts the
 * home screen, depending on an intent extra.
 */
package com.torrovik.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AppUtils;
import com.zalnevan.BookingFragment;

/**
 * The passenger's upcoming bookings (the booking list of com.zalnevan.BookingFragment, type
 * "checkBookings"), opened after a ride was booked for later. With the extra "isrestart" set, back
 * returns to the home screen, because the booking screen was closed.
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels for the current screen density, used on all four sides of the
        // title.
        int padding = AppUtils.dpToPx(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, padding);
        title.setText(generalFunc.getLabel("Lịch đặt xe", "LBL_VIEW_BOOKINGS"));
        root.addView(title);

        FrameLayout container = new FrameLayout(this);
        // A fixed id, so a re-created screen finds the restored fragment's container.
        container.setId(R.id.container);
        // A height of 0 with weight 1 makes the frame take all the vertical space the title
        // leaves.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // On re-creation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second list over it.
        if (savedInstanceState == null) {
            BookingFragment fragment = new BookingFragment();
            Bundle bn = new Bundle();
            bn.putString("BOOKING_TYPE", "checkBookings");
            // The profile JSON is passed through unchanged from the intent that opened this
            // screen.
            bn.putString("UserProfileJson", getIntent().getStringExtra("UserProfileJson"));
            fragment.setArguments(bn);
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isrestart", false)) {
            Intent intent = new Intent(this, HomeActivity.class);
            // Clearing the top and starting a new task puts the home screen back as the root
            // before this screen finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
