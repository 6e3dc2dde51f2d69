/*
 * Stand-in for RatingDialog 1.0.8 (com.codemybrainsout.rating:ratingdialog, served only on the
 * old support library): a dialog that asks for a star rating after a number of sessions. A rating
 * at or above the threshold opens the store page; a lower one shows a feedback form whose text
 * goes to the form listener. "Never" (and a finished rating) stops the dialog from showing again.
 */
package com.codemybrainsout.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private static final String PREFS_NAME = "RatingDialog";
    private static final String KEY_SESSION_COUNT = "session_count";
    private static final String KEY_SHOW_NEVER = "show_never";

    private final Context context;
    private final Builder builder;
    private final SharedPreferences sharedpreferences;

    private LinearLayout ratingButtons;
    private LinearLayout feedbackForm;
    private TextView titleTxt;
    private RatingBar ratingBar;
    private EditText feedbackEdit;
    private Button positiveBtn;
    private Button negativeBtn;
    private Button submitBtn;
    private Button cancelBtn;

    RatingDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
        this.sharedpreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        setContentView(buildContent());
        setValues();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 ? fallback : ContextCompat.getColor(context, colorRes);
    }

    private View buildContent() {
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        root.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));

        titleTxt = new TextView(context);
        titleTxt.setGravity(Gravity.CENTER);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTxt.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(titleTxt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        root.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        feedbackEdit = new EditText(context);
        feedbackEdit.setMinLines(3);
        feedbackEdit.setGravity(Gravity.TOP | Gravity.START);
        root.addView(feedbackEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ratingButtons = new LinearLayout(context);
        ratingButtons.setOrientation(LinearLayout.HORIZONTAL);
        ratingButtons.setGravity(Gravity.END);
        negativeBtn = new Button(context);
        positiveBtn = new Button(context);
        ratingButtons.addView(negativeBtn);
        ratingButtons.addView(positiveBtn);
        root.addView(ratingButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        feedbackForm = new LinearLayout(context);
        feedbackForm.setOrientation(LinearLayout.HORIZONTAL);
        feedbackForm.setGravity(Gravity.END);
        cancelBtn = new Button(context);
        submitBtn = new Button(context);
        feedbackForm.addView(cancelBtn);
        feedbackForm.addView(submitBtn);
        root.addView(feedbackForm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return root;
    }

    private void setValues() {
        titleTxt.setText(builder.title);
        titleTxt.setTextColor(color(builder.titleTextColor, Color.BLACK));
        positiveBtn.setText(builder.positiveText);
        positiveBtn.setTextColor(color(builder.positiveTextColor, Color.DKGRAY));
        negativeBtn.setText(builder.negativeText);
        negativeBtn.setTextColor(color(builder.negativeTextColor, Color.GRAY));
        submitBtn.setText(builder.submitText);
        submitBtn.setTextColor(color(builder.positiveTextColor, Color.DKGRAY));
        cancelBtn.setText(builder.cancelText);
        cancelBtn.setTextColor(color(builder.negativeTextColor, Color.GRAY));
        feedbackEdit.setHint(builder.feedbackFormHint);

        if (builder.ratingBarColor != 0 && ratingBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(color(builder.ratingBarColor, Color.YELLOW), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(color(builder.ratingBarColor, Color.YELLOW), PorterDuff.Mode.SRC_ATOP);
        }

        feedbackEdit.setVisibility(View.GONE);
        feedbackForm.setVisibility(View.GONE);
        ratingBar.setOnRatingBarChangeListener(this);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == negativeBtn) {
            dismiss();
            showNever();
        } else if (view == positiveBtn) {
            dismiss();
        } else if (view == submitBtn) {
            String feedback = feedbackEdit.getText().toString().trim();
            if (TextUtils.isEmpty(feedback)) {
                TranslateAnimation shake = new TranslateAnimation(0, dp(4), 0, 0);
                shake.setDuration(500);
                shake.setInterpolator(new CycleInterpolator(4));
                feedbackEdit.startAnimation(shake);
                return;
            }
            if (builder.ratingDialogFormListener != null) {
                builder.ratingDialogFormListener.onFormSubmitted(feedback);
            }
            dismiss();
            showNever();
        } else if (view == cancelBtn) {
            dismiss();
        }
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (rating >= builder.threshold) {
            openPlaystore();
            dismiss();
        } else {
            openForm();
        }
        showNever();
    }

    private void openForm() {
        titleTxt.setText(builder.formTitle);
        ratingBar.setVisibility(View.GONE);
        ratingButtons.setVisibility(View.GONE);
        feedbackEdit.setVisibility(View.VISIBLE);
        feedbackForm.setVisibility(View.VISIBLE);
    }

    private void openPlaystore() {
        if (TextUtils.isEmpty(builder.playstoreUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: nothing to open.
        }
    }

    @Override
    public void show() {
        if (checkIfSessionMatches(builder.session)) {
            super.show();
        }
    }

    /**
     * Counts sessions: the dialog shows on the session-th call, then the count starts again. A
     * session of 1 shows it every time, until "never" has been chosen.
     */
    private boolean checkIfSessionMatches(int session) {
        // This stub checks "never" before the session of 1, so "never" also stops a dialog built
        // with a session of 1. The library returns true for a session of 1 before it reads
        // "never", so that dialog shows on every call.
        if (sharedpreferences.getBoolean(KEY_SHOW_NEVER, false)) {
            return false;
        }
        if (session == 1) {
            return true;
        }
        int count = sharedpreferences.getInt(KEY_SESSION_COUNT, 1);
        if (session == count) {
            sharedpreferences.edit().putInt(KEY_SESSION_COUNT, 1).apply();
            return true;
        } else if (session > count) {
            sharedpreferences.edit().putInt(KEY_SESSION_COUNT, count + 1).apply();
            return false;
        } else {
            sharedpreferences.edit().putInt(KEY_SESSION_COUNT, 2).apply();
            return false;
        }
    }

    private void showNever() {
        sharedpreferences.edit().putBoolean(KEY_SHOW_NEVER, true).apply();
    }

    public static class Builder {

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private String formTitle;
        private String submitText;
        private String cancelText;
        private String feedbackFormHint;
        private String playstoreUrl;
        private int titleTextColor;
        private int positiveTextColor;
        private int negativeTextColor;
        private int ratingBarColor;
        private int session = 1;
        private float threshold = 1;
        private RatingDialogFormListener ratingDialogFormListener;

        public Builder(Context context) {
            this.context = context;
            this.title = "How was your experience with us?";
            this.positiveText = "Maybe Later";
            this.negativeText = "Never";
            this.formTitle = "Feedback";
            this.submitText = "Submit";
            this.cancelText = "Cancel";
            this.feedbackFormHint = "Suggest us what went wrong and we'll work on it!";
            this.playstoreUrl = "market://details?id=" + context.getPackageName();
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param titleTextColor a colour resource id
         */
        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * @param positiveTextColor a colour resource id
         */
        public Builder positiveButtonTextColor(int positiveTextColor) {
            this.positiveTextColor = positiveTextColor;
            return this;
        }

        /**
         * @param negativeTextColor a colour resource id
         */
        public Builder negativeButtonTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.feedbackFormHint = formHint;
            return this;
        }

        public Builder formSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder formCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * @param ratingBarColor a colour resource id
         */
        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener ratingDialogFormListener) {
            this.ratingDialogFormListener = ratingDialogFormListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
