/*
 * Builds a dialog in code: a white box with rounded corners holding an indeterminate spinner and a
 * message. The window's own background is made transparent, so only that box shows. showDialog
 * skips when the activity is finishing or the dialog is already up, closeDialog only dismisses a
 * showing dialog, and setMessage can change the text at any time.
 */
package com.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small blocking dialog with a spinner and a message, shown while a request runs.
 */
public class MyProgressDialog {

    /**
     * Kept for converting dp to pixels and for the isFinishing check in showDialog.
     */
    private final Activity activity;
    private final Dialog dialog;
    private final TextView messageTxt;

    public MyProgressDialog(Activity activity, boolean cancelable, String message) {
        this.activity = activity;

        // The same 20dp serves as the inner padding and as the gap between spinner and message.
        int padding = dp(20);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        container.setBackground(background);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        container.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));

        messageTxt = new TextView(activity);
        messageTxt.setTextColor(Color.BLACK);
        messageTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.setMarginStart(padding);
        container.addView(messageTxt, messageParams);

        dialog = new Dialog(activity);
        // Must be called before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded corners of the container show
            // instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // cancelable only governs the back key; touches outside the box never dismiss it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        // A null message is shown as empty text.
        setMessage(message);
    }

    private int dp(float value) {
        // Truncates: 20dp at density 2.625 is 52.5, giving 52 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    public void setMessage(String message) {
        messageTxt.setText(message == null ? "" : message);
    }

    public void showDialog() {
        // Does not show a window for an activity that is finishing, and does not show it twice.
        if (activity.isFinishing() || dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    public void closeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
