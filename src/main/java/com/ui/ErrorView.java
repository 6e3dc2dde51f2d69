/*
 * Lays out three children in a centred vertical column: title, subtitle and retry button. init
 * creates them from whichever constructor the inflater or the caller uses. The retry button
 * forwards clicks to the single stored RetryListener, and retry() reaches the same path through
 * performClick. The getters return the text currently shown.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred error message with a retry button. The texts are set by
 * GeneralFunctions.generateErrorView; a click on retry calls the RetryListener.
 */
public class ErrorView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
    }

    private TextView titleText;
    private TextView subtitleText;
    private Button retryButton;
    /**
     * May be null, in which case a retry click does nothing.
     */
    private RetryListener retryListener;

    public ErrorView(Context context) {
        super(context);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels for the screen, e.g. 32 px at a density of 2.0. The subtitle
        // uses half of it above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The add order puts the title above the subtitle and the subtitle above the button.
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitleText = new TextView(context);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleText.setPadding(0, padding / 2, 0, padding / 2);
        addView(subtitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(context);
        // The default label comes from the retry string resource, and setRetryButtonText replaces
        // it.
        retryButton.setText(context.getString(com.torrovik.user.R.string.retry));
        retryButton.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRetryListener(RetryListener listener) {
        // A later call replaces the earlier listener, and passing null turns retry off.
        this.retryListener = listener;
    }

    /** The main message, e.g. "an error occurred". */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public String getTitle() {
        // Returns an empty string until a title is set.
        return titleText.getText().toString();
    }

    /** The second line, e.g. "check your internet connection". */
    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }

    public String getSubtitle() {
        return subtitleText.getText().toString();
    }

    public void setRetryButtonText(String text) {
        retryButton.setText(text);
    }

    /** Performs the retry as a click on the button would. */
    public void retry() {
        // Goes through the button's click listener, so the same null check applies as for a real
        // tap.
        retryButton.performClick();
    }
}
